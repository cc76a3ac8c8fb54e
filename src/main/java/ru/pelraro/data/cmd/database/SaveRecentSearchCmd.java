package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.RecentMailboxSearch;

/**
 * Keeps a search the user ran. The same query run before is stored again as the newest one.
 */
public class SaveRecentSearchCmd extends DatabaseCommand<RecentMailboxSearch, RecentMailboxSearch, Long> {

    public SaveRecentSearchCmd(Context context, RecentMailboxSearch search) {
        super(context, RecentMailboxSearch.class, search);
    }

    @Override
    public CommandResult.Result2<RecentMailboxSearch, Long> onExecute(Dao<RecentMailboxSearch, Long> dao)
            throws SQLException {
        DeleteBuilder<RecentMailboxSearch, Long> older = dao.deleteBuilder();
        older.where().eq("query", getParams().getQuery());
        older.delete();
        return new CommandResult.Result2<>(dao.create(getParams()));
    }
}
