/*
 * Applies a read or flag mark to the mails of the given threads in one folder of one account, on
 * the DATABASE executor. onExecute first selects the mails whose markable field still differs from
 * the operation's result and records a set or unset per thread and folder in a ChangeSet. It then
 * updates those same rows; the shared applyFilter keeps the query and the update on identical
 * conditions. For unread operations the thread representations in that folder are updated as well.
 * The ChangeSet then drives the thread, account and folder updates and is returned together with
 * the collected rows.
 */
package ru.pelraro.data.cmd.database.threads.mark;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.ChangeSet;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;

/**
 * Marks every mail of the given threads in one folder (read, unread, flag, unflag), as one
 * undoable change: the mails keep the operation's bit for the next sync, a read mark also goes to
 * the threads' rows of that folder, and the folder's unread count follows.
 */
public class MarkThreadsDbCmd extends BaseThreadsAndMailsDbCmd<MarkThreadsDbCmd.Params, MailMessage, Integer> {

    public MarkThreadsDbCmd(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) {
        Params params = getParams();
        try {
            // Only the two unread operations count as unread; every other operation lands in the
            // flag part of the ChangeSet and skips the representation update.
            boolean unreadMark = params.operation == MarkOperation.UNREAD_SET || params.operation == MarkOperation.UNREAD_UNSET;
            ChangeSet changeSet = new ChangeSet();
            QueryBuilder<MailMessage, Integer> query = dao.queryBuilder();
            // The filter skips mails already in the target state. For example, marking three mails
            // read when one is already read records and updates only two.
            applyFilter(query);
            collectRows("mail_message", MailMessage.class, query);
            // The query must run before the update: afterwards the filter's not-equal condition
            // would match none of the changed rows, and the ChangeSet would stay empty.
            for (MailMessage message : query.query()) {
                ChangeSet.Changes changes = unreadMark ? changeSet.getUnreadChanges() : changeSet.getFlagChanges();
                // A true result records a set for the mail's thread and folder, and false records
                // an unset.
                if (params.operation.getOperationResult()) {
                    changes.set(message.getMailThreadId(), message.getFolderId());
                } else {
                    changes.unset(message.getMailThreadId(), message.getFolderId());
                }
            }
            UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
            applyFilter(update);
            // Sets the operation's bit in the changes column, through an expression built from
            // that column and the operation's bit index, so the local change is kept on the row
            // for the next sync.
            update.updateColumnExpression(MailMessage.COL_NAME_CHANGES,
                    buildBitExpression(MailMessage.COL_NAME_CHANGES, params.operation.getBitIndex(), true));
            update.updateColumnValue(params.operation.getMarkableFieldName(MailMessage.stub()),
                    params.operation.getOperationResult());
            update.update();
            // Representations carry only an unread column, so flag operations leave them alone.
            if (unreadMark) {
                markRepresentations();
            }
            applyThreadChanges(changeSet, params.login);
            applyAccountChanges(params.login);
            applyFolderChanges(changeSet, params.login);
            return new CommandResult.Result2<>(changeSet, getCollectedRows());
        } catch (SQLException e) {
            // An SQLException does not propagate: it is printed and returned as an error result.
            e.printStackTrace();
            return new CommandResult.Result2<>(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void markRepresentations() throws SQLException {
        Params params = getParams();
        Dao<MailThreadRepresentation, Integer> representations = getDao(MailThreadRepresentation.class);
        QueryBuilder<MailThreadRepresentation, Integer> query = representations.queryBuilder();
        // The subquery limits the rows to threads that are both in the given ids and owned by the
        // login, and the folder condition limits them to the one folder.
        query.where().in("mail_thread", accountThreads()).and().eq("folder_id", params.folderId);
        collectRows(MailThreadRepresentation.TABLE_NAME, MailThreadRepresentation.class, query);
        UpdateBuilder<MailThreadRepresentation, Integer> update = representations.updateBuilder();
        // Same conditions as the query above, so the rows updated are the ones handed to
        // collectRows.
        update.where().in("mail_thread", accountThreads()).and().eq("folder_id", params.folderId);
        update.updateColumnValue("unread", params.operation.getOperationResult());
        update.update();
    }

    @SuppressWarnings("unchecked")
    private QueryBuilder<MailThread, Integer> accountThreads() throws SQLException {
        QueryBuilder<MailThread, Integer> threads = getDao(MailThread.class).queryBuilder();
        // Only the id column is selected, so the builder can serve as the IN subquery of both
        // callers.
        threads.selectColumns("id").where().eq("account", getParams().login).and().in("id", getParams().threadIds);
        return threads;
    }

    private void applyFilter(StatementBuilder<MailMessage, Integer> builder) throws SQLException {
        Params params = getParams();
        builder.where()
                .in("mail_thread_id", params.threadIds)
                .and().eq(MailMessage.COL_NAME_ACCOUNT, params.login)
                .and().eq("folder_id", params.folderId)
                .and().ne(params.operation.getMarkableFieldName(MailMessage.stub()), params.operation.getOperationResult());
    }

    /**
     * The fields are package-private and are read directly by the command rather than through
     * getters.
     */
    public static class Params {

        final MarkOperation operation;
        final List<String> threadIds;
        final String login;
        final long folderId;

        public Params(MarkOperation operation, List<String> threadIds, String login, long folderId) {
            this.operation = operation;
            this.threadIds = threadIds;
            this.login = login;
            this.folderId = folderId;
        }
    }
}
