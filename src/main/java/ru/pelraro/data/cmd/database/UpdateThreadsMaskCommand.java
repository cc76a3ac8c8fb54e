package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.ChangeSet;

/**
 * Turns one change bit of the account's threads with the given ids in the folder on or off; marked
 * as read, the threads and their unread mails in the folder become read and the folder's unread
 * count goes down. The value is the number of updated threads.
 */
public class UpdateThreadsMaskCommand extends BaseThreadsAndMailsDbCmd<UpdateThreadsMaskCommand.Params, MailThreadRepresentation, Integer> {

    public UpdateThreadsMaskCommand(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public CommandResult.Result2<MailThreadRepresentation, Integer> onExecute(Dao<MailThreadRepresentation, Integer> dao)
            throws SQLException {
        Params params = getParams();
        QueryBuilder<MailThread, Integer> accountThreads = getDao(MailThread.class).queryBuilder().selectColumns("id");
        accountThreads.where().eq("account", params.login).and().in("id", (Object[]) params.ids);
        UpdateBuilder<MailThreadRepresentation, Integer> update = dao.updateBuilder();
        update.where().in("mail_thread", accountThreads).and().eq("folder_id", params.folderId);
        update.updateColumnExpression("changes", buildBitExpression("changes", params.flag, params.set));
        if (params.markAsRead) {
            update.updateColumnValue("unread", false);
        }
        int count = update.update();
        if (params.markAsRead) {
            markMessagesRead();
        }
        return new CommandResult.Result2<>(count);
    }

    private void markMessagesRead() throws SQLException {
        Params params = getParams();
        Dao<MailMessage, Integer> messages = getDao(MailMessage.class);
        QueryBuilder<MailMessage, Integer> query = messages.queryBuilder();
        query.where().eq(MailMessage.COL_NAME_ACCOUNT, params.login).and().eq("folder_id", params.folderId)
                .and().in("mail_thread_id", (Object[]) params.ids).and().eq(MailMessage.COL_NAME_UNREAD, true);
        ChangeSet changeSet = new ChangeSet();
        for (MailMessage message : query.query()) {
            changeSet.getUnreadChanges().unset(message.getMailThreadId(), message.getFolderId());
        }
        UpdateBuilder<MailMessage, Integer> update = messages.updateBuilder();
        update.where().eq(MailMessage.COL_NAME_ACCOUNT, params.login).and().eq("folder_id", params.folderId)
                .and().in("mail_thread_id", (Object[]) params.ids);
        update.updateColumnValue(MailMessage.COL_NAME_UNREAD, false);
        update.update();
        applyThreadChanges(changeSet, params.login);
        applyAccountChanges(params.login);
        applyFolderChanges(changeSet, params.login);
    }

    public static class Params {

        final String login;
        final int flag;
        final String[] ids;
        final long folderId;
        final boolean set;
        final boolean markAsRead;

        /**
         * @param flag       the index of the change bit
         * @param set        whether the bit is turned on
         * @param markAsRead whether the threads become read too
         */
        public Params(String login, int flag, String[] ids, long folderId, boolean set, boolean markAsRead) {
            this.login = login;
            this.flag = flag;
            this.ids = Arrays.copyOf(ids, ids.length);
            this.folderId = folderId;
            this.set = set;
            this.markAsRead = markAsRead;
        }
    }
}
