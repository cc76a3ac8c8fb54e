/*
 * Runs one query over the mail table that reads only the id and folder_id of the profile's mails
 * with one bit of the changes column set. When the params carry a mark operation, the query also
 * requires the operation's markable field to hold its result. The rows are then split into a flat
 * id list and a folder-to-ids map, both kept in query order, and returned as the single value of a
 * Result2.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Selects the ids of the mailbox's mails whose change bit is on. The value is {@link ChangedMails}.
 */
public class SelectChangedMailsCommand extends DatabaseCommand<SelectChangedMailsCommand.Params, MailMessage, Integer> {

    public SelectChangedMailsCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) throws SQLException {
        // Only these two columns are read, so the other fields of the returned messages are left
        // unfilled; only getId and getFolderId are used below.
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder().selectColumns(MailMessage.COL_NAME_ID, "folder_id");
        Where<MailMessage, Integer> where = query.where();
        where.eq(MailMessage.COL_NAME_ACCOUNT, getParams().mailboxContext.getProfile().getLogin()).and()
                .raw("(" + MailMessage.COL_NAME_CHANGES + " & ?) != 0",
                        new SelectArg(SqlType.INTEGER, 1 << getParams().flag));
        // With no operation, any mail with the bit set matches, whatever its marks hold.
        if (getParams().operation != null) {
            where.and().eq(getParams().operation.getMarkableFieldName(MailMessage.stub()),
                    getParams().operation.getOperationResult());
        }
        List<String> ids = new ArrayList<>();
        // LinkedHashMap keeps folders in the order their first mail came from the query.
        Map<Long, List<String>> byFolder = new LinkedHashMap<>();
        for (MailMessage message : query.query()) {
            ids.add(message.getId());
            // A folder's list is created when its first mail is met, and later mails are appended
            // to it.
            if (!byFolder.containsKey(message.getFolderId())) {
                byFolder.put(message.getFolderId(), new ArrayList<String>());
            }
            byFolder.get(message.getFolderId()).add(message.getId());
        }
        // The cast to Object sends the ChangedMails to the Result2 constructor that takes a single
        // object.
        return new CommandResult.Result2<MailMessage, Integer>((Object) new ChangedMails(ids, byFolder));
    }

    public static class Params {

        private final MailboxContext mailboxContext;
        /**
         * A bit index that is shifted into a mask at query time: flag 3 gives mask 8, which
         * matches changes values such as 8, 9 or 12. Java masks int shifts to 0..31, so flag 32
         * would give mask 1.
         */
        private final int flag;
        /**
         * Null when the params are built from a bit index alone.
         */
        private final MarkOperation operation;

        /**
         * @param flag the index of the change bit
         */
        public Params(MailboxContext mailboxContext, int flag) {
            this(mailboxContext, flag, null);
        }

        /**
         * The mails whose mark of the operation's kind changed and that now hold its result.
         */
        public Params(MailboxContext mailboxContext, MarkOperation operation) {
            // The operation must not be null, because its bit index is read here.
            this(mailboxContext, operation.getBitIndex(), operation);
        }

        private Params(MailboxContext mailboxContext, int flag, MarkOperation operation) {
            this.mailboxContext = mailboxContext;
            this.flag = flag;
            this.operation = operation;
        }

        public MarkOperation getOperation() {
            return operation;
        }
    }

    public static class ChangedMails {

        private final List<String> messageIds;
        private final Map<Long, List<String>> byFolder;

        public ChangedMails(List<String> messageIds, Map<Long, List<String>> byFolder) {
            this.messageIds = messageIds;
            this.byFolder = byFolder;
        }

        /**
         * The ids by the folder the mails are in on the device, in the order met.
         */
        public Map<Long, List<String>> getIdsByFolder() {
            return byFolder;
        }

        public List<String> getMessageIds() {
            return messageIds;
        }
    }
}
