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
 * Loads the mails planned for a send date (in seconds) that has passed while they are still
 * queued, so the user can be told of them. Mails to be sent at once (send date 0) are not among
 * them.
 */
public class SelectOutdatedSendingMessagesForNotification
        extends DatabaseCommand<Void, SendMessagePersistParamsImpl, Long> {

    public SelectOutdatedSendingMessagesForNotification(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public CommandResult.Result2<SendMessagePersistParamsImpl, Long> onExecute(
            Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        QueryBuilder<SendMessagePersistParamsImpl, Long> builder = dao.queryBuilder();
        builder.where().eq("state", new SelectArg(SendMessageState.QUEUED)).and().gt("send_date", 0L)
                .and().lt("send_date", System.currentTimeMillis() / 1000);
        return new CommandResult.Result2<>(builder.query());
    }
}
