/*
 * Reads every meta thread row whose account column equals the login in the params and returns them
 * in one result, with no further filter or ordering.
 */
package ru.pelraro.data.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MetaThread;

/**
 * Loads the stored meta threads of an account.
 */
public class LoadMetaThreadsDbCmd extends DatabaseCommand<LoadMetaThreadsDbCmd.Params, MetaThread, Long> {

    public LoadMetaThreadsDbCmd(Context context, Params params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public CommandResult.Result2<MetaThread, Long> onExecute(Dao<MetaThread, Long> dao) throws SQLException {
        // queryForEq runs a single equality query; a login with no rows gives an empty list.
        return new CommandResult.Result2<>(dao.queryForEq("account", getParams().login));
    }

    public static class Params {

        private final String login;

        public Params(String login) {
            this.login = login;
        }
    }
}
