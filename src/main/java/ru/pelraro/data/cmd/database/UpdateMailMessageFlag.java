/*
 * Applies one MarkOperation (unread or flag, set or unset) to the listed messages of the current
 * account. buildChangeSet selects the messages not yet in the target state and collects their
 * rows. It records each message's thread and folder in the ChangeSet, then writes the changes bit
 * and the markable column with two bulk updates. Last, a ThreadsUpdater updates the threads.
 * applyFilter builds the same conditions for the query and for both updates, so each step
 * addresses the same messages while the markable column is still unchanged.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.server.BaseServerCommandParams;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.ChangeSet;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * This command is used to perform basic mail operations, such as read, unread set, unset flags.
 */
@LogConfig(logLevel = Level.V, logTag = "UpdateMailMessageFlag")
public class UpdateMailMessageFlag extends UpdateMailMessageBase<UpdateMailMessageFlag.Params> {

    private static final Log log = Log.getLog(UpdateMailMessageFlag.class);

    public UpdateMailMessageFlag(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected ChangeSet buildChangeSet(Dao<MailMessage, Integer> dao) throws SQLException {
        ChangeSet changeSet = new ChangeSet();
        QueryBuilder<MailMessage, Integer> queryMessagesToUpdate = dao.queryBuilder();
        applyFilter(queryMessagesToUpdate);
        // Rows are collected before any write, so they hold the messages' earlier values.
        collectRows("mail_message", MailMessage.class, queryMessagesToUpdate);

        // The updater gets this command's DAOs through DaoAccess, plus the login, the active
        // folder and the updater options; it runs only after the message writes.
        ThreadsUpdater threadsUpdater = new ThreadsUpdater(new DaoAccess(),
                getParams().getMailboxContext().getProfile().getLogin(),
                getParams().getMailboxContext().getActiveFolderId(),
                getUpdaterOptions());

        // The query runs before the updates, because once the markable column changes the filter
        // no longer matches these messages.
        List<MailMessage> dirtyMessages = queryMessagesToUpdate.query();
        for (MailMessage message : dirtyMessages) {
            applyOperation(changeSet, message);
        }
        // The bitmask update has to come first: the markable update changes the column the filter
        // tests with ne, so any update after it would match no rows.
        updateChangesBitmask(dao);
        updateMarkableField(dao);
        threadsUpdater.update();
        return changeSet;
    }

    private int updateMarkableField(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder<MailMessage, Integer> updateBuilder = dao.updateBuilder();
        // The operation picks the column name, using a stub message, and supplies the value that
        // marks the operation as done.
        String columnName = getParams().operation.getMarkableFieldName(MailMessage.stub());
        applyFilter(updateBuilder);
        updateBuilder.updateColumnValue(columnName, getParams().operation.getOperationResult());
        return updateBuilder.update();
    }

    private int updateChangesBitmask(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder<MailMessage, Integer> updateBuilder = dao.updateBuilder();
        applyFilter(updateBuilder);
        String changesColumn = "changes";
        // The bit change is written as an SQL expression on the changes column, so the database
        // applies it to every matching row in one statement.
        String updateAction = BaseThreadsAndMailsDbCmd.buildBitExpression(changesColumn, getParams().operation.getBitIndex(), true);
        updateBuilder.updateColumnExpression(changesColumn, updateAction);
        log.d("updateStatement : " + updateBuilder.prepareStatementString());
        return updateBuilder.update();
    }

    private void applyFilter(StatementBuilder<MailMessage, Integer> builder) throws SQLException {
        String columnName = getParams().operation.getMarkableFieldName(MailMessage.stub());
        // The ne condition skips messages already in the target state, so they are neither
        // rewritten nor counted in the ChangeSet.
        builder.where()
                .in("_id", (Object[]) getParams().mails)
                .and()
                // check that message is in current mailbox
                .eq("account", getParams().getMailboxContext().getProfile().getLogin())
                // check that operation is not already done
                .and()
                .ne(columnName, getParams().operation.getOperationResult());

    }

    private void applyOperation(ChangeSet changeSet, MailMessage message) {
        // Each case records the message's thread and folder in the unread or flag changes; a value
        // not listed here leaves the ChangeSet unchanged.
        switch (getParams().operation) {
            case UNREAD_SET:
                changeSet.getUnreadChanges().set(message.getMailThreadId(), message.getFolderId());
                break;
            case UNREAD_UNSET:
                changeSet.getUnreadChanges().unset(message.getMailThreadId(), message.getFolderId());
                break;
            case FLAG_SET:
                changeSet.getFlagChanges().set(message.getMailThreadId(), message.getFolderId());
                break;
            case FLAG_UNSET:
                changeSet.getFlagChanges().unset(message.getMailThreadId(), message.getFolderId());
                break;
        }
    }

    /**
     * Passes ThreadsUpdater this command's DAO lookup and row collection, so rows the updater
     * collects end up in this command's result.
     */
    private class DaoAccess implements ThreadsUpdater.DaoProvider {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> clazz) {
            return UpdateMailMessageFlag.this.getDao(clazz);
        }

        @Override
        public <V> void collectRows(String table, Class<V> clazz, QueryBuilder<V, ?> query) throws SQLException {
            UpdateMailMessageFlag.this.collectRows(table, clazz, query);
        }

    }

    public static class Params extends BaseServerCommandParams {

        final MarkOperation operation;
        final String[] mails;

        public Params(MailboxContext mailboxContext, MarkOperation operation, String[] mails) {
            super(mailboxContext);
            this.operation = operation;
            // The array is copied so later changes by the caller do not reach the command; a null
            // array throws NullPointerException here.
            this.mails = Arrays.copyOf(mails, mails.length);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            // The operation is an enum value, so it is compared by identity; the mail ids are
            // compared element by element.
            return !(!Arrays.equals(mails, params.mails) || operation != params.operation);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (operation != null ? operation.hashCode() : 0);
            result = 31 * result + (mails != null ? Arrays.hashCode(mails) : 0);
            return result;
        }
    }
}
