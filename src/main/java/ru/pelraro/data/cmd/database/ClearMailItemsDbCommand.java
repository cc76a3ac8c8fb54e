package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Deletes the mails of an account: its messages, their contents, its threads and the threads'
 * representations in folders. The count is the number of rows deleted.
 */
public class ClearMailItemsDbCommand extends DatabaseCommand<String, MailMessage, Integer> {

    public ClearMailItemsDbCommand(Context context, String login) {
        super(context, MailMessage.class, login);
    }

    @SuppressWarnings("unchecked")
    @Override
    public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) throws SQLException {
        String login = getParams();
        Dao<MailThread, Integer> threadDao = getDao(MailThread.class);
        Dao<MailThreadRepresentation, Integer> representationDao = getDao(MailThreadRepresentation.class);

        // The representations name their thread by its server id, so they go before the threads.
        QueryBuilder<MailThread, Integer> threadIds = threadDao.queryBuilder().selectColumns("id");
        threadIds.where().eq("account", login);
        DeleteBuilder<MailThreadRepresentation, Integer> representations = representationDao.deleteBuilder();
        representations.where().in("mail_thread", threadIds);
        int count = representations.delete();

        count += deleteOfAccount(threadDao, login);
        count += deleteOfAccount(getDao(MailMessageContent.class), login);
        count += deleteOfAccount(dao, login);
        return new CommandResult.Result2<>(count);
    }

    private static <T> int deleteOfAccount(Dao<T, ?> dao, String login) throws SQLException {
        DeleteBuilder<T, ?> builder = dao.deleteBuilder();
        builder.where().eq("account", login);
        return builder.delete();
    }
}
