package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * Loads the saved params of a mail by their id; the value is null when there are none.
 */
public class SelectSendMessagePersistParamsById extends DatabaseCommand<Long, SendMessagePersistParamsImpl, Long> {

    public SelectSendMessagePersistParamsById(Context context, Long id) {
        super(context, SendMessagePersistParamsImpl.class, id);
    }

    @Override
    public CommandResult.Result2<SendMessagePersistParamsImpl, Long> onExecute(
            Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        return new CommandResult.Result2<SendMessagePersistParamsImpl, Long>(
                (Object) dao.queryForId(getParams()));
    }
}
