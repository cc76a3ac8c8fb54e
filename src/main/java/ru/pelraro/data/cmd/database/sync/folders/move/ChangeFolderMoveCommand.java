package ru.pelraro.data.cmd.database.sync.folders.move;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.data.cmd.database.folders.move.ChangeParentParam;
import ru.pelraro.data.cmd.database.sync.base.AddSyncActionCommand;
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

    @Override
    protected Object createSyncInfo() {
        return new ChangeFolderMoveSyncInfo(TextUtils.join(",", getParams().getIds()), getParams().getParentId());
    }
}
