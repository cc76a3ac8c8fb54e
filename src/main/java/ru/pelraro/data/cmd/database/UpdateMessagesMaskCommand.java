package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.ChangeSet;

/**
 * Turns one change bit of the account's mails with the given ids on or off; marked as read, the
 * unread ones become read and their folders' unread counts go down. The value is the number of
 * updated mails.
 */
public class UpdateMessagesMaskCommand extends BaseThreadsAndMailsDbCmd<UpdateMessagesMaskCommand.Params, MailMessage, Integer> {

    public UpdateMessagesMaskCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) throws SQLException {
        Params params = getParams();
        ChangeSet changeSet = new ChangeSet();
        if (params.markAsRead) {
            QueryBuilder<MailMessage, Integer> query = dao.queryBuilder();
            applyFilter(query);
            for (MailMessage message : query.query()) {
                if (message.isUnread()) {
                    changeSet.getUnreadChanges().unset(message.getMailThreadId(), message.getFolderId());
                }
            }
        }
        UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
        applyFilter(update);
        update.updateColumnExpression(MailMessage.COL_NAME_CHANGES,
                buildBitExpression(MailMessage.COL_NAME_CHANGES, params.flag, params.set));
        if (params.markAsRead) {
            update.updateColumnValue(MailMessage.COL_NAME_UNREAD, false);
        }
        int count = update.update();
        applyThreadChanges(changeSet, params.login);
        applyAccountChanges(params.login);
        applyFolderChanges(changeSet, params.login);
        return new CommandResult.Result2<>(count);
    }

    private void applyFilter(StatementBuilder<MailMessage, Integer> builder) throws SQLException {
        builder.where()
                .in(MailMessage.COL_NAME_ID, (Object[]) getParams().ids)
                .and()
                .eq(MailMessage.COL_NAME_ACCOUNT, getParams().login);
    }

    public static class Params {

        final String login;
        final int flag;
        final String[] ids;
        final boolean set;
        final boolean markAsRead;

        /**
         * @param flag       the index of the change bit
         * @param set        whether the bit is turned on
         * @param markAsRead whether the mails become read too
         */
        public Params(String login, int flag, String[] ids, boolean set, boolean markAsRead) {
            this.login = login;
            this.flag = flag;
            this.ids = Arrays.copyOf(ids, ids.length);
            this.set = set;
            this.markAsRead = markAsRead;
        }
    }
}
