package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.ChangeSet;

/**
 * Base of the database commands on the messages and threads of an account. After a change of
 * messages it applies what the change means for threads, the account and the folders.
 */
public abstract class BaseThreadsAndMailsDbCmd<P, T, ID> extends DatabaseCommand<P, T, ID> {

    protected BaseThreadsAndMailsDbCmd(Context context, Class<T> dataClass, P params) {
        super(context, dataClass, params);
    }

    /**
     * An SQL expression of the column with one bit turned on or off.
     */
    public static String buildBitExpression(String column, int bitIndex, boolean on) {
        int bit = 1 << bitIndex;
        return on ? column + " | " + bit : column + " & ~" + bit;
    }

    /**
     * The options of the {@link ThreadsUpdater}: only the active folder by default.
     */
    protected int getUpdaterOptions() {
        return 0;
    }

    /**
     * Lets the thread lists of the account know that threads of the change set changed.
     */
    protected void applyThreadChanges(ChangeSet changeSet, String account) {
        if (!changeSet.getUnreadChanges().getThreads().isEmpty() || !changeSet.getFlagChanges().getThreads().isEmpty()) {
            getContext().getContentResolver().notifyChange(MailThreadRepresentation.getContentUri(account), null);
            getContext().getContentResolver().notifyChange(MailMessage.getContentUri(account), null);
        }
    }

    /**
     * Lets the account's counters know that its messages changed.
     */
    protected void applyAccountChanges(String account) {
        getContext().getContentResolver().notifyChange(MailboxProfile.getContentUri(account), null);
    }

    /**
     * Moves the unread and total counts of the account's folders by the change set's unread and
     * total changes, and lets the folder lists know.
     */
    @SuppressWarnings("unchecked")
    protected void applyFolderChanges(ChangeSet changeSet, String account) throws SQLException {
        Dao<MailBoxFolder, Integer> folders = getDao(MailBoxFolder.class);
        Map<Long, Integer> unread = changeSet.getUnreadChanges().getFolderDeltas();
        Map<Long, Integer> totals = changeSet.getTotalChanges().getFolderDeltas();
        Set<Long> changed = new HashSet<>(unread.keySet());
        changed.addAll(totals.keySet());
        for (Long folderId : changed) {
            QueryBuilder<MailBoxFolder, Integer> query = folders.queryBuilder();
            query.where().eq(MailBoxFolder.COL_NAME_ID, folderId).and().eq(MailBoxFolder.COL_NAME_ACCOUNT, account);
            collectRows(MailBoxFolder.TABLE_NAME, MailBoxFolder.class, query);
            for (MailBoxFolder folder : query.query()) {
                folder.setUnreadMessagesCount(Math.max(0, folder.getUnreadMessagesCount() + valueOf(unread.get(folderId))));
                folder.setMessagesCount(Math.max(0, folder.getMessagesCount() + valueOf(totals.get(folderId))));
                folders.update(folder);
            }
        }
        if (!changed.isEmpty()) {
            getContext().getContentResolver().notifyChange(UriMapper.getFolderContentUri(account), null);
        }
    }

    private static int valueOf(Integer delta) {
        return delta == null ? 0 : delta;
    }
}
