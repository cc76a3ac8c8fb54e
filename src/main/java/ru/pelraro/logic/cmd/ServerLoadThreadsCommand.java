/*
 * Extends the folder page load so that the folder's thread rows are rebuilt from the database once
 * the server's mails are stored. onExecute runs the inherited load first, and only a fresh OK
 * status leads to storeThreads. storeThreads runs in one transaction: it groups the folder's
 * stored mails by thread id, deletes the representations of threads with no mail left in the
 * folder, and creates or updates one thread and one representation for each group. Observers of
 * the account's thread URI are then notified. A failure while storing turns the result into ERROR.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads a page of a folder's threads from the server: the folder's mails, of which the thread
 * lists are made. The stored mails of the folder then give its threads: one representation a
 * thread, with its number of mails, its newest mail and whether one is unread or flagged.
 */
@LogConfig(logLevel = Level.D, logTag = "ServerLoadThreadsCommand")
public class ServerLoadThreadsCommand extends ServerLoadMessagesCommand {

    private static final Log LOG = Log.getLog(ServerLoadThreadsCommand.class);

    public ServerLoadThreadsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        CommandStatus<?> status = super.onExecute(context);
        // Only a fresh OK rebuilds the threads; NOT_MODIFIED leaves the stored thread rows as they
        // are.
        if (status instanceof CommandStatus.OK && !(status instanceof CommandStatus.NOT_MODIFIED)) {
            try {
                storeThreads();
            } catch (Exception e) {
                LOG.e("Unable to store the folder's threads", e);
                // The loaded mails stay stored, but the result becomes ERROR and no change notice
                // is sent.
                return new CommandStatus.ERROR<>(e);
            }
            // Observers hear of the change only after the transaction has returned.
            getContext().getContentResolver().notifyChange(MailThreadRepresentation.getContentUri(getParams().getAccount()), null);
        }
        return status;
    }

    private void storeThreads() throws Exception {
        final String account = getParams().getAccount();
        final long folderId = getFolderId();
        final Dao<MailMessage, Integer> messages = MailContentProvider.getDao(getContext(), MailMessage.class);
        final Dao<MailThread, Integer> threads = MailContentProvider.getDao(getContext(), MailThread.class);
        final Dao<MailThreadRepresentation, Integer> representations = MailContentProvider.getDao(getContext(), MailThreadRepresentation.class);
        // All reads and writes share one transaction, so a failure anywhere rolls back every
        // thread change together.
        TransactionManager.callInTransaction(messages.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // LinkedHashMap keeps the order in which threads are first seen. The mails come
                // newest first, so each list starts with its thread's newest mail.
                Map<String, List<MailMessage>> byThread = new LinkedHashMap<>();
                for (MailMessage message : messages.queryBuilder().orderBy("date", false).where()
                        .eq(MailMessage.COL_NAME_ACCOUNT, account).and().eq("folder_id", folderId).query()) {
                    // A mail with no thread id belongs to no thread and is skipped.
                    if (message.getMailThreadId() != null) {
                        List<MailMessage> list = byThread.get(message.getMailThreadId());
                        if (list == null) {
                            list = new ArrayList<>();
                            byThread.put(message.getMailThreadId(), list);
                        }
                        list.add(message);
                    }
                }
                // This subquery of the account's thread ids limits the representations to this
                // account's threads, so another account's rows under the same folder id are never
                // deleted.
                QueryBuilder<MailThread, Integer> accountThreads = threads.queryBuilder();
                accountThreads.selectColumns("id").where().eq("account", account);
                List<MailThreadRepresentation> stored = representations.queryBuilder().where().eq("folder_id", folderId)
                        .and().in("mail_thread", accountThreads).query();
                for (MailThreadRepresentation representation : stored) {
                    // A representation whose thread no longer has any mail stored in this folder
                    // is deleted.
                    if (!byThread.containsKey(representation.getMailThreadId())) {
                        representations.delete(representation);
                    }
                }
                for (Map.Entry<String, List<MailMessage>> entry : byThread.entrySet()) {
                    // Threads are looked up by id and account together. A missing thread is
                    // created first so the representation has a row to refer to.
                    MailThread thread = threads.queryBuilder().where().eq("id", entry.getKey()).and().eq("account", account).queryForFirst();
                    if (thread == null) {
                        thread = new MailThread(entry.getKey(), account);
                        threads.create(thread);
                    }
                    // The count is of the mails stored in this folder, so a thread with 3 mails
                    // here gets 3.
                    thread.setActualMessagesCount(entry.getValue().size());
                    threads.update(thread);
                    MailThreadRepresentation representation = representations.queryBuilder().where().eq("folder_id", folderId)
                            .and().eq("mail_thread", thread.getId()).queryForFirst();
                    if (representation == null) {
                        representation = new MailThreadRepresentation(thread, folderId);
                    }
                    // Unread and flagged become true when at least one mail of the thread has
                    // them.
                    boolean unread = false;
                    boolean flagged = false;
                    for (MailMessage message : entry.getValue()) {
                        unread |= message.isUnread();
                        flagged |= message.isFlagged();
                    }
                    representation.setMessagesCount(entry.getValue().size());
                    // Index 0 is the newest mail, because the query ordered the mails by date
                    // descending.
                    representation.setLastMessageId(entry.getValue().get(0).getId());
                    representation.setUnread(unread);
                    representation.setFlagged(flagged);
                    // createOrUpdate inserts a new representation or updates the one found above.
                    representations.createOrUpdate(representation);
                }
                return null;
            }
        });
    }
}
