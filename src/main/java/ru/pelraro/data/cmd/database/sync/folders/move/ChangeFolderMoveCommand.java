/*
 * Queues a change of parent for folders, storing the ids joined with commas and the target parent
 * id. Locally only MoveParams has an effect: the account's meta thread rows whose folder id is
 * listed are collected and then deleted. Other ChangeParentParam instances change nothing locally
 * before queueing.
 */
package ru.pelraro.data.cmd.database.sync.folders.move;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.folders.move.ChangeParentParam;
import ru.pelraro.data.cmd.database.folders.move.MoveParams;
import ru.pelraro.data.cmd.database.sync.base.AddSyncActionCommand;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Queues a folder move for the server.
 */
public class ChangeFolderMoveCommand extends AddSyncActionCommand<ChangeParentParam> {

    public ChangeFolderMoveCommand(Context context, MailboxContext mailboxContext, ChangeParentParam params) {
        super(context, mailboxContext, SyncActionType.CHANGE_MAIL_FOLDER_MOVE, params);
    }

    /**
     * The meta threads whose mails move leave the list.
     */
    @Override
    protected void applyLocally(String account) throws SQLException {
        // MoveFoldersParams and plain ChangeParentParam skip this branch.
        if (getParams() instanceof MoveParams) {
            QueryBuilder<MetaThread, Long> query = getDao(MetaThread.class).queryBuilder();
            query.where().eq("account", account).and().in("folder_id", getParams().getIds());
            // Collected before the delete, so the removed meta thread rows are kept.
            collectRows(MetaThread.TABLE_NAME, MetaThread.class, query);
            DeleteBuilder<MetaThread, Long> delete = getDao(MetaThread.class).deleteBuilder();
            delete.where().eq("account", account).and().in("folder_id", getParams().getIds());
            delete.delete();
        }
    }

    @Override
    protected Object createSyncInfo() {
        // Example: ids [4, 9] with parent 2 store "4,9" and 2.
        return new ChangeFolderMoveSyncInfo(TextUtils.join(",", getParams().getIds()), getParams().getParentId());
    }
}
