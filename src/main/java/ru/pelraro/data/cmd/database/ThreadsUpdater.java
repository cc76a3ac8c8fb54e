package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Brings the thread representations of an account in line with its messages after the messages
 * changed: the number of messages of each thread in the folder and its newest message. The rows
 * are kept through the provider before they are written, so the update can be undone.
 */
public class ThreadsUpdater {

    /**
     * Update the representations in every folder, not only in the active one.
     */
    public static final int ALL_FOLDERS = 1;

    private final DaoProvider daoProvider;
    private final String account;
    private final long activeFolderId;
    private final int options;

    public ThreadsUpdater(DaoProvider daoProvider, String account, long activeFolderId, int options) {
        this.daoProvider = daoProvider;
        this.account = account;
        this.activeFolderId = activeFolderId;
        this.options = options;
    }

    public void update() throws SQLException {
        Dao<MailThreadRepresentation, Integer> representations = daoProvider.getDao(MailThreadRepresentation.class);
        QueryBuilder<MailThread, Integer> accountThreads = daoProvider.getDao(MailThread.class).queryBuilder();
        accountThreads.selectColumns("id").where().eq("account", account);

        QueryBuilder<MailThreadRepresentation, Integer> query = representations.queryBuilder();
        Where<MailThreadRepresentation, Integer> where = query.where().in("mail_thread", accountThreads);
        if ((options & ALL_FOLDERS) == 0) {
            where.and().eq("folder_id", activeFolderId);
        }
        daoProvider.collectRows(MailThreadRepresentation.TABLE_NAME, MailThreadRepresentation.class, query);

        Dao<MailMessage, Integer> messages = daoProvider.getDao(MailMessage.class);
        for (MailThreadRepresentation representation : query.query()) {
            List<MailMessage> threadMessages = messages.queryBuilder()
                    .orderBy("date", false)
                    .where().eq("account", account)
                    .and().eq("folder_id", representation.getFolderId())
                    .and().eq("mail_thread_id", representation.getMailThreadId())
                    .query();
            representation.setMessagesCount(threadMessages.size());
            representation.setLastMessageId(threadMessages.isEmpty() ? null : threadMessages.get(0).getId());
            representations.update(representation);
        }
    }

    /**
     * The DAOs of the running command, and its way of keeping rows before they change.
     */
    public interface DaoProvider {

        <T> Dao<T, Integer> getDao(Class<T> clazz);

        <V> void collectRows(String table, Class<V> clazz, QueryBuilder<V, ?> query) throws SQLException;
    }
}
