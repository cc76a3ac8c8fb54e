/*
 * Applies a mark to the account's local data before AddSyncActionCommand queues it. The column
 * comes from the operation applied to a MailMessage stub, and the value from getOperationResult.
 * For MarkParams the ids are meta thread folder ids, and only the unread column of those meta
 * threads is written. For any other params every mail of the listed folders gets the value, then
 * each listed folder's unread count is recounted from its mails. Rows go to collectRows before
 * they change, and the sync-info stores the ids joined with commas.
 */
package ru.pelraro.data.cmd.database.sync.folders.mark;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.folders.mark.ChangeMarkParam;
import ru.pelraro.data.cmd.database.folders.mark.MarkParams;
import ru.pelraro.data.cmd.database.sync.base.AddSyncActionCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Marks folders (all their mails) or meta threads (by their folders' ids) and queues the mark for
 * the server. A folder's unread count follows its mails; a meta thread keeps only its unread state.
 */
public class ChangeFolderMarkCommand extends AddSyncActionCommand<ChangeMarkParam> {

    public ChangeFolderMarkCommand(Context context, MailboxContext mailboxContext, ChangeMarkParam params) {
        super(context, mailboxContext, SyncActionType.CHANGE_MAIL_FOLDER_MARK, params);
    }

    @Override
    protected void applyLocally(String account) throws SQLException {
        List<Long> ids = getParams().getIds();
        // The stub is used only to learn which column the operation writes.
        String column = getParams().getOperation().getMarkableFieldName(MailMessage.stub());
        boolean value = getParams().getOperation().getOperationResult();
        // MarkFoldersParams and plain ChangeMarkParam both fall through to the folder branch
        // below.
        if (getParams() instanceof MarkParams) {
            // For meta threads, any mark other than unread changes nothing locally, but it is
            // still queued for the server.
            if (MailMessage.COL_NAME_UNREAD.equals(column)) {
                Dao<MetaThread, Long> threads = getDao(MetaThread.class);
                QueryBuilder<MetaThread, Long> query = threads.queryBuilder();
                query.where().eq("account", account).and().in("folder_id", ids);
                // Collected before the update, so the kept rows hold the old unread values.
                collectRows(MetaThread.TABLE_NAME, MetaThread.class, query);
                UpdateBuilder<MetaThread, Long> update = threads.updateBuilder();
                update.updateColumnValue(column, value).where().eq("account", account).and().in("folder_id", ids);
                // Marking unread leaves new_emails_count as it is.
                if (!value) {
                    // Read, it has no new mails.
                    update.updateColumnValue("new_emails_count", 0);
                }
                update.update();
            }
            // Returning here keeps meta thread folder ids from being treated as mail folders
            // below.
            return;
        }
        Dao<MailMessage, Integer> messages = getDao(MailMessage.class);
        QueryBuilder<MailMessage, Integer> query = messages.queryBuilder();
        query.where().eq(MailMessage.COL_NAME_ACCOUNT, account).and().in("folder_id", ids);
        // Collected before the update, so the kept mail rows hold the old values.
        collectRows(MailMessage.TABLE_NAME, MailMessage.class, query);
        UpdateBuilder<MailMessage, Integer> update = messages.updateBuilder();
        update.updateColumnValue(column, value).where().eq(MailMessage.COL_NAME_ACCOUNT, account).and().in("folder_id", ids);
        update.update();

        Dao<MailBoxFolder, Integer> folders = getDao(MailBoxFolder.class);
        QueryBuilder<MailBoxFolder, Integer> folderQuery = folders.queryBuilder();
        folderQuery.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, account).and().in(MailBoxFolder.COL_NAME_ID, ids);
        // Folder rows are collected before their counts are rewritten.
        collectRows(MailBoxFolder.TABLE_NAME, MailBoxFolder.class, folderQuery);
        // The unread count is recounted after the mail update rather than adjusted. Example:
        // marking a folder of 10 unread mails read leaves 0, and marking it unread gives 10. Each
        // folder costs one count query.
        for (MailBoxFolder folder : folderQuery.query()) {
            folder.setUnreadMessagesCount((int) messages.queryBuilder().where().eq(MailMessage.COL_NAME_ACCOUNT, account)
                    .and().eq("folder_id", folder.getId()).and().eq(MailMessage.COL_NAME_UNREAD, true).countOf());
            folders.update(folder);
        }
    }

    @Override
    protected Object createSyncInfo() {
        // Example: ids [3, 8] become "3,8".
        return new ChangeFolderMarkSyncInfo(TextUtils.join(",", getParams().getIds()), getParams().getOperation());
    }
}
