package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * Deletes the saved params of a mail being written or sent, by their id. The count is the number
 * of rows deleted.
 */
public class DeleteSendMessageParamsCmd extends DatabaseCommand<Long, SendMessagePersistParamsImpl, Long> {

    public DeleteSendMessageParamsCmd(Context context, long id) {
        super(context, SendMessagePersistParamsImpl.class, id);
    }

    @Override
    public CommandResult.Result2<SendMessagePersistParamsImpl, Long> onExecute(
            Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        return new CommandResult.Result2<>(dao.deleteById(getParams()));
    }
}
