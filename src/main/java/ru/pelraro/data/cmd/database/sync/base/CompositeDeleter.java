/*
 * Looks up the DAO for the given sync-info class through MailContentProvider on each call, so one
 * instance serves every sync-info table.
 */
package ru.pelraro.data.cmd.database.sync.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;

/**
 * Deletes sync-info rows of any sync-info table by their ids.
 */
public class CompositeDeleter {

    private final Context context;

    public CompositeDeleter(Context context) {
        this.context = context;
    }

    public int delete(List<Integer> ids, Class<?> syncInfoClass) throws SQLException {
        Dao<?, Integer> dao = MailContentProvider.getDao(context, syncInfoClass);
        // Returns the count the DAO reports as deleted.
        return dao.deleteIds(ids);
    }
}
