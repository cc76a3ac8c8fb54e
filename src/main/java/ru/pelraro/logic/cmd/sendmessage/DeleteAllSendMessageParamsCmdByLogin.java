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
 * Deletes the saved params of all mails of an account, as it logs out. The count is the number
 * of rows deleted.
 */
public class DeleteAllSendMessageParamsCmdByLogin extends DatabaseCommand<String, SendMessagePersistParamsImpl, Long> {

    public DeleteAllSendMessageParamsCmdByLogin(Context context, String login) {
        super(context, SendMessagePersistParamsImpl.class, login);
    }

    @Override
    public CommandResult.Result2<SendMessagePersistParamsImpl, Long> onExecute(
            Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        DeleteBuilder<SendMessagePersistParamsImpl, Long> builder = dao.deleteBuilder();
        builder.where().eq("account", new SelectArg(getParams()));
        return new CommandResult.Result2<>(builder.delete());
    }
}
