package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * Loads the saved mails that wait to be sent, oldest first: the send service shows a
 * notification for each and sends them in this order.
 */
public class SelectSendMessageParamsForNotifications extends DatabaseCommand<Void, SendMessagePersistParamsImpl, Long> {

    public SelectSendMessageParamsForNotifications(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public CommandResult.Result2<SendMessagePersistParamsImpl, Long> onExecute(
            Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        QueryBuilder<SendMessagePersistParamsImpl, Long> builder = dao.queryBuilder();
        builder.where().eq("state", new SelectArg(SendMessageState.QUEUED));
        builder.orderBy("_id", true);
        return new CommandResult.Result2<>(builder.query());
    }
}
