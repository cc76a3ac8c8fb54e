/*
 * Gathers mail ids in two steps, then reads their senders. The given message ids come first;
 * thread ids are expanded to the ids of the account's mails of those threads in the given folder.
 * Those ids are looked up in the account's content rows, and each non-null from address is kept
 * once, in the order the rows come back.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * Finds the senders of chosen mails of an account: the mails with the given ids, and the mails of
 * the given threads in the folder. The value is the list of their distinct from addresses.
 */
public class GetUniqueSendersByIdsDbCmd extends DatabaseCommand<GetUniqueSendersByIdsDbCmd.Params, MailMessageContent, Integer> {

    public GetUniqueSendersByIdsDbCmd(Context context, Params params) {
        super(context, MailMessageContent.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessageContent, Integer> onExecute(Dao<MailMessageContent, Integer> dao)
            throws SQLException {
        Params params = getParams();
        // LinkedHashSet drops repeated ids and keeps first-seen order; for example, message ids
        // [a, b] and thread mails [b, c] give {a, b, c}.
        Set<String> mailIds = new LinkedHashSet<>(params.getMessageIds());
        // Skipped when there are no thread ids, so no query with an empty IN list runs. Only the
        // thread mails are limited to the folder; the given message ids are not.
        if (!params.getThreadIds().isEmpty()) {
            Dao<MailMessage, Integer> messageDao = getDao(MailMessage.class);
            // Only the id column is loaded, so the other fields of these MailMessage objects stay
            // unset.
            QueryBuilder<MailMessage, Integer> threadMails = messageDao.queryBuilder().selectColumns(MailMessage.COL_NAME_ID);
            threadMails.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getLogin()).and()
                    .eq("folder_id", params.getFolderId()).and()
                    .in("mail_thread_id", params.getThreadIds());
            for (MailMessage mail : threadMails.query()) {
                mailIds.add(mail.getId());
            }
        }
        Set<String> senders = new LinkedHashSet<>();
        // With no ids no query runs, and the result is an empty list.
        if (!mailIds.isEmpty()) {
            // Only from_address is loaded, since getFrom is the only field read below.
            QueryBuilder<MailMessageContent, Integer> builder = dao.queryBuilder().selectColumns("from_address");
            builder.where().eq(MailMessageContent.COL_NAME_ACCOUNT, params.getLogin()).and()
                    .in(MailMessageContent.COL_NAME_ID, mailIds);
            for (MailMessageContent content : builder.query()) {
                // Null senders are dropped and repeats collapse; for example, rows from x, x and y
                // give [x, y].
                if (content.getFrom() != null) {
                    senders.add(content.getFrom());
                }
            }
        }
        // The String list is passed as a plain Object, since it is not a list of the command's
        // entity type.
        return new CommandResult.Result2<MailMessageContent, Integer>((Object) new ArrayList<>(senders));
    }

    public static class Params {
        private final String login;
        private final long folderId;
        private final List<String> messageIds;
        private final List<String> threadIds;

        public Params(String login, long folderId, List<String> messageIds, List<String> threadIds) {
            this.login = login;
            this.folderId = folderId;
            this.messageIds = messageIds;
            this.threadIds = threadIds;
        }

        public String getLogin() {
            return login;
        }

        public long getFolderId() {
            return folderId;
        }

        public List<String> getMessageIds() {
            return messageIds;
        }

        public List<String> getThreadIds() {
            return threadIds;
        }
    }
}
