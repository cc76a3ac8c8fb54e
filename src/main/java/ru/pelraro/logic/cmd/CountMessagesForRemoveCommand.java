/*
 * Counts in two database queries. selectMessageIds first collects the ids of the account's content
 * rows whose chosen address columns contain any of the emails. onExecute then counts the account's
 * message rows with those ids, narrowing the count to unread rows when the messages are to be
 * marked as read. The login comes from the mailbox's profile once, at construction, and both
 * queries filter on it.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Counts the stored messages of the account that carry one of the emails in one of the given
 * contact fields ("from", "to", "cc"; "from" when none is given): the ids of those messages, and
 * how many of them the operation changes (the unread ones when they are to be marked as read,
 * else all). The result is OK with a {@link Result}, or ERROR with the database exception.
 */
@LogConfig(logLevel = Level.D, logTag = "CountMessagesForRemoveCommand")
public class CountMessagesForRemoveCommand extends MailCommand<CountMessagesForRemoveCommand.Params, CommandStatus<?>> {

    private static final Log log = Log.getLog(CountMessagesForRemoveCommand.class);
    /**
     * Contact types outside this list are dropped; each kept type becomes the column name
     * "<type>_address".
     */
    private static final List<String> CONTACT_FIELDS = Arrays.asList("from", "to", "cc");

    private final Context context;

    public CountMessagesForRemoveCommand(Context context, MailboxContext mailboxContext, List<String> emails,
                                         List<String> contactTypes, boolean markAsRead) {
        // The login is read here, so the queries use the profile's login as it was when the
        // command was built.
        super(new Params(mailboxContext.getProfile().getLogin(), emails, contactTypes, markAsRead));
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // The queries run on the executor registered as "DATABASE", not on the default one.
        return context.getExecutor("DATABASE");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        try {
            List<String> ids = selectMessageIds();
            // With no matching ids the second query is skipped. An empty emails list, for example,
            // gives ids [] and count 0.
            if (ids.isEmpty()) {
                return new CommandStatus.OK<>(new Result(new String[0], 0));
            }
            Dao<MailMessage, Integer> messages = MailContentProvider.getDao(context, MailMessage.class);
            Where<MailMessage, Integer> where = messages.queryBuilder().where()
                    .eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(getParams().login)).and().in(MailMessage.COL_NAME_ID, ids);
            if (getParams().markAsRead) {
                where.and().eq(MailMessage.COL_NAME_UNREAD, true);
            }
            // When marking as read, the count can be lower than the number of ids: for 5 matching
            // ids of which 2 are unread, the result holds 5 ids and count 2.
            return new CommandStatus.OK<>(new Result(ids.toArray(new String[0]), (int) where.countOf()));
        } catch (SQLException e) {
            log.e("Unable to count messages for remove", e);
            return new CommandStatus.ERROR<>(e);
        }
    }

    private List<String> selectMessageIds() throws SQLException {
        List<String> fields = new ArrayList<>();
        for (String type : getParams().contactTypes) {
            if (CONTACT_FIELDS.contains(type)) {
                fields.add(type + "_address");
            }
        }
        // If no type was kept, for example for ["bcc"] or an empty list, only the sender column is
        // searched.
        if (fields.isEmpty()) {
            fields.add("from_address");
        }
        List<String> ids = new ArrayList<>();
        // An empty emails list returns before any query, so or() below is never called with zero
        // clauses.
        if (getParams().emails.isEmpty()) {
            return ids;
        }
        Dao<MailMessageContent, Integer> contents = MailContentProvider.getMailsContentDao(context);
        Where<MailMessageContent, Integer> where = contents.queryBuilder()
                .selectColumns(MailMessageContent.COL_NAME_ID).where();
        // Where.or(n) joins the last n clauses, so each like() is counted. For 2 columns and 3
        // emails, the OR covers 6 clauses.
        int clauses = 0;
        for (String field : fields) {
            for (String email : getParams().emails) {
                where.like(field, new SelectArg("%" + email + "%"));
                clauses++;
            }
        }
        where.or(clauses).and().eq(MailMessageContent.COL_NAME_ACCOUNT, new SelectArg(getParams().login));
        // Only the id column is selected, so each returned content carries just its id.
        for (MailMessageContent content : where.query()) {
            ids.add(content.getId());
        }
        return ids;
    }

    public static class Params {

        private final String login;
        private final List<String> emails;
        private final List<String> contactTypes;
        private final boolean markAsRead;

        Params(String login, List<String> emails, List<String> contactTypes, boolean markAsRead) {
            this.login = login;
            this.emails = emails;
            // A null contactTypes becomes an empty list, which selectMessageIds turns into a
            // search of "from" only.
            this.contactTypes = contactTypes != null ? contactTypes : Collections.<String>emptyList();
            this.markAsRead = markAsRead;
        }
    }

    /**
     * The ids of the matching messages and how many of them the operation changes.
     */
    public static class Result {

        private final String[] ids;
        private final int count;

        public Result(String[] ids, int count) {
            this.ids = ids;
            this.count = count;
        }

        public String[] getIds() {
            return ids;
        }

        public int getCount() {
            return count;
        }
    }
}
