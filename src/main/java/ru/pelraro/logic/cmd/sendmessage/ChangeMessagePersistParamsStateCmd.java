/*
 * Loads one saved params row by id, sets its state and writes it back. The count is whatever
 * dao.update returns, or 0 when no row has that id, so a missing row can be told apart from an
 * update.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * Puts the saved params of a mail into another state; the count is 0 when there are none of
 * that id.
 */
public class ChangeMessagePersistParamsStateCmd
        extends DatabaseCommand<ChangeMessagePersistParamsStateCmd.Params, SendMessagePersistParamsImpl, Long> {

    public ChangeMessagePersistParamsStateCmd(Context context, Params params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    @Override
    public CommandResult.Result2<SendMessagePersistParamsImpl, Long> onExecute(
            Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        // queryForId returns null when no row matches the id.
        SendMessagePersistParamsImpl params = dao.queryForId(getParams().id);
        if (params == null) {
            return new CommandResult.Result2<>(0);
        }
        // Only the state changes on the loaded object, but update writes every mapped column of
        // the row back.
        params.setState(getParams().state);
        return new CommandResult.Result2<>(dao.update(params));
    }

    public static class Params {

        /**
         * Read directly by the enclosing command, which has no getters to go through.
         */
        private final Long id;
        private final SendMessageState state;

        public Params(Long id, SendMessageState state) {
            this.id = id;
            this.state = state;
        }
    }
}
