/*
 * Queries the folder rows whose account column equals the login, ascending by the sort_index
 * column, and returns them as the list; an account with no folders gives an empty list.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Loads the stored folders of an account, in their order.
 */
public class LoadFolders extends DatabaseCommand<String, MailBoxFolder, Long> {

    public LoadFolders(Context context, String login) {
        super(context, MailBoxFolder.class, login);
    }

    @Override
    public CommandResult.Result2<MailBoxFolder, Long> onExecute(Dao<MailBoxFolder, Long> dao) throws SQLException {
        return new CommandResult.Result2<>(dao.queryBuilder().orderBy("sort_index", true)
                .where().eq("account", getParams()).query());
    }
}
