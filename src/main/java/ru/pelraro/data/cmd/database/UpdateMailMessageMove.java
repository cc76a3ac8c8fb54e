/*
 * Moves a set of the account's mails into one folder and reports how folder totals and unread
 * counts shift. buildChangeSet first selects the matching mails and passes them to collectRows
 * while they still hold their old values. For each one it records an unset at the old folder and a
 * set at the new folder in the total changes; for unread mails it records the same per thread in
 * the unread changes. A single update with the same filter then writes folder_id, and sets the
 * change bit when flagId is not negative. Params copies the id array and compares by value.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.data.cmd.server.BaseServerCommandParams;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.ChangeSet;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Moves mails of the account to another folder (-1: deleted, waiting to be sent). The change bit
 * given in the params marks them for the server; the mails move their folders' totals, unread
 * mails their unread counts too.
 */
public class UpdateMailMessageMove extends UpdateMailMessageBase<UpdateMailMessageMove.Params> {

    public UpdateMailMessageMove(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected ChangeSet buildChangeSet(Dao<MailMessage, Integer> dao) throws SQLException {
        ChangeSet changeSet = new ChangeSet();
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder();
        // The query and the update share applyFilter, so the mails counted in the change set are
        // exactly the mails the update moves.
        applyFilter(query);
        collectRows("mail_message", MailMessage.class, query);
        // Example: an unread mail of thread t in folder 5 moved to folder 7 gives a total unset at
        // (null, 5), a total set at (null, 7), and the same pair for thread t in the unread
        // changes.
        for (MailMessage message : query.query()) {
            changeSet.getTotalChanges().unset(null, message.getFolderId());
            changeSet.getTotalChanges().set(null, getParams().folderId);
            if (message.isUnread()) {
                changeSet.getUnreadChanges().unset(message.getMailThreadId(), message.getFolderId());
                changeSet.getUnreadChanges().set(message.getMailThreadId(), getParams().folderId);
            }
        }
        // The update has to run after the query: the filter excludes mails already in the target
        // folder, so querying afterwards would find nothing and getFolderId would no longer be the
        // old folder.
        UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
        applyFilter(update);
        update.updateColumnValue("folder_id", getParams().folderId);
        // A negative flagId, such as the -1 from the three-argument constructor, leaves the
        // changes column untouched.
        if (getParams().flagId >= 0) {
            update.updateColumnExpression(MailMessage.COL_NAME_CHANGES,
                    buildBitExpression(MailMessage.COL_NAME_CHANGES, getParams().flagId, true));
        }
        update.update();
        return changeSet;
    }

    /**
     * Mails already in the target folder are excluded, so they are neither counted nor rewritten.
     */
    private void applyFilter(StatementBuilder<MailMessage, Integer> builder) throws SQLException {
        builder.where()
                .in(MailMessage.COL_NAME_ID, (Object[]) getParams().mails)
                .and()
                .eq(MailMessage.COL_NAME_ACCOUNT, getParams().getMailboxContext().getProfile().getLogin())
                .and()
                .ne("folder_id", getParams().folderId);
    }

    public static class Params extends BaseServerCommandParams {

        final long folderId;
        final int flagId;
        final String[] mails;

        public Params(MailboxContext mailboxContext, long folderId, int flagId, String[] mails) {
            super(mailboxContext);
            this.folderId = folderId;
            this.flagId = flagId;
            // The array is copied, so later writes to the caller's array cannot change which mails
            // are moved.
            this.mails = Arrays.copyOf(mails, mails.length);
        }

        /**
         * A move that sets no change bit.
         */
        public Params(MailboxContext mailboxContext, long folderId, String[] mails) {
            this(mailboxContext, folderId, -1, mails);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // super.equals must also hold, so two Params with equal fields but unequal base state
            // still differ.
            if (!(o instanceof Params) || !super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            return folderId == params.folderId && flagId == params.flagId && Arrays.equals(mails, params.mails);
        }

        @Override
        public int hashCode() {
            // The cast keeps only the low 32 bits of folderId; ids that differ only in the high
            // bits hash alike but equals still tells them apart.
            return 31 * (31 * (31 * super.hashCode() + (int) folderId) + flagId) + Arrays.hashCode(mails);
        }
    }
}
