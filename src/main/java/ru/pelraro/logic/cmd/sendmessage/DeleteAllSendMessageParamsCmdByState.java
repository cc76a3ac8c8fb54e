/*
 * Runs a single DELETE on the saved params table, filtered by the state column, and reports how
 * many rows were removed. The count is 0 when no row is in that state.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * Deletes the saved params of all mails in a state. The count is the number of rows deleted.
 */
public class DeleteAllSendMessageParamsCmdByState
        extends DatabaseCommand<SendMessageState, SendMessagePersistParamsImpl, Long> {

    public DeleteAllSendMessageParamsCmdByState(Context context, SendMessageState state) {
        super(context, SendMessagePersistParamsImpl.class, state);
    }

    @Override
    public CommandResult.Result2<SendMessagePersistParamsImpl, Long> onExecute(
            Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        DeleteBuilder<SendMessagePersistParamsImpl, Long> builder = dao.deleteBuilder();
        // SelectArg binds the state as a query argument instead of writing it into the SQL text.
        // The column name "state" must match the entity's mapping.
        builder.where().eq("state", new SelectArg(getParams()));
        return new CommandResult.Result2<>(builder.delete());
    }
}
