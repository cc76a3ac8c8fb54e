package ru.pelraro.data.cmd.database.threads.move;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.ChangeSet;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;

/**
 * Moves every mail of the given threads from one folder to another (-1: deleted), as one undoable
 * change: the mails keep the move bit for the next sync, each thread's row follows into the
 * target folder (or the target's row takes the mails), and the folders' unread counts follow.
 */
public class MoveThreadsDbCmd extends BaseThreadsAndMailsDbCmd<MoveThreadsDbCmd.Params, MailMessage, Integer> {

    private static final int MOVE_BIT = 4;

    public MoveThreadsDbCmd(Context context, Params params) {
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
            ChangeSet changeSet = new ChangeSet();
            QueryBuilder<MailMessage, Integer> query = dao.queryBuilder();
            applyFilter(query);
            collectRows("mail_message", MailMessage.class, query);
            for (MailMessage message : query.query()) {
                changeSet.getTotalChanges().unset(null, params.folderId);
                changeSet.getTotalChanges().set(null, params.destinationFolderId);
                if (message.isUnread()) {
                    changeSet.getUnreadChanges().unset(message.getMailThreadId(), params.folderId);
                    changeSet.getUnreadChanges().set(message.getMailThreadId(), params.destinationFolderId);
                }
            }
            // The rows of the threads in both folders are kept before anything changes.
            Dao<MailThreadRepresentation, Integer> representations = getDao(MailThreadRepresentation.class);
            QueryBuilder<MailThreadRepresentation, Integer> rows = representations.queryBuilder();
            rows.where().in("mail_thread", accountThreads())
                    .and().in("folder_id", params.folderId, params.destinationFolderId);
            collectRows(MailThreadRepresentation.TABLE_NAME, MailThreadRepresentation.class, rows);
            List<MailThreadRepresentation> before = rows.query();

            UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
            applyFilter(update);
            update.updateColumnValue("folder_id", params.destinationFolderId);
            update.updateColumnExpression(MailMessage.COL_NAME_CHANGES,
                    buildBitExpression(MailMessage.COL_NAME_CHANGES, MOVE_BIT, true));
            update.update();

            updateRepresentations(dao, representations, before);
            applyThreadChanges(changeSet, params.login);
            applyAccountChanges(params.login);
            applyFolderChanges(changeSet, params.login);
            return new CommandResult.Result2<>(changeSet, getCollectedRows());
        } catch (SQLException e) {
            e.printStackTrace();
            return new CommandResult.Result2<>(e);
        }
    }

    private void updateRepresentations(Dao<MailMessage, Integer> messages, Dao<MailThreadRepresentation, Integer> representations,
                                       List<MailThreadRepresentation> before) throws SQLException {
        Params params = getParams();
        Map<String, MailThreadRepresentation> targets = new HashMap<>();
        for (MailThreadRepresentation row : before) {
            if (row.getFolderId() == params.destinationFolderId) {
                targets.put(row.getMailThreadId(), row);
            }
        }
        for (MailThreadRepresentation row : before) {
            if (row.getFolderId() != params.folderId) {
                continue;
            }
            MailThreadRepresentation target = targets.get(row.getMailThreadId());
            if (target == null) {
                UpdateBuilder<MailThreadRepresentation, Integer> move = representations.updateBuilder();
                move.updateColumnValue("folder_id", params.destinationFolderId).where().idEq(row.getId());
                move.update();
                representations.refresh(row);
                target = row;
            } else {
                recount(messages, row);
                representations.update(row);
            }
            recount(messages, target);
            representations.update(target);
        }
    }

    private void recount(Dao<MailMessage, Integer> messages, MailThreadRepresentation row) throws SQLException {
        List<MailMessage> threadMessages = messages.queryBuilder()
                .orderBy("date", false)
                .where().eq(MailMessage.COL_NAME_ACCOUNT, getParams().login)
                .and().eq("folder_id", row.getFolderId())
                .and().eq("mail_thread_id", row.getMailThreadId())
                .query();
        boolean unread = false;
        for (MailMessage message : threadMessages) {
            unread |= message.isUnread();
        }
        row.setMessagesCount(threadMessages.size());
        row.setLastMessageId(threadMessages.isEmpty() ? null : threadMessages.get(0).getId());
        row.setUnread(unread);
    }

    @SuppressWarnings("unchecked")
    private QueryBuilder<MailThread, Integer> accountThreads() throws SQLException {
        QueryBuilder<MailThread, Integer> threads = getDao(MailThread.class).queryBuilder();
        threads.selectColumns("id").where().eq("account", getParams().login).and().in("id", getParams().threadIds);
        return threads;
    }

    private void applyFilter(StatementBuilder<MailMessage, Integer> builder) throws SQLException {
        Params params = getParams();
        builder.where()
                .in("mail_thread_id", params.threadIds)
                .and().eq(MailMessage.COL_NAME_ACCOUNT, params.login)
                .and().eq("folder_id", params.folderId);
    }

    public static class Params {

        final String login;
        final List<String> threadIds;
        final long folderId;
        final long destinationFolderId;

        public Params(String login, List<String> threadIds, long folderId, long destinationFolderId) {
            this.login = login;
            this.threadIds = threadIds;
            this.folderId = folderId;
            this.destinationFolderId = destinationFolderId;
        }
    }
}
