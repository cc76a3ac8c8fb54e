/*
 * Loads one folder by account and id with a single query. When no row matches, the result wraps
 * null instead of substituting an empty folder as LoadFolder does.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.network.AccountItemParams;

public class LoadFolderDirect extends DatabaseCommand<AccountItemParams<Long>, MailBoxFolder, Integer> {
    public LoadFolderDirect(Context context, AccountItemParams<Long> params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public CommandResult.Result2<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> d) throws SQLException {
        // Both conditions are applied in SQL, so only the matching row is fetched rather than
        // every folder of the account.
        MailBoxFolder result = d.queryBuilder().where()
                .eq("account", getParams().getAccount()).and()
                .eq("_id", getParams().getId())
                .queryForFirst();
        return new CommandResult.Result2<>(result);
    }
}
