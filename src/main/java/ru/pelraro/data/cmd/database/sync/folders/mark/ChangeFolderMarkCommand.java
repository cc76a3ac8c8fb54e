package ru.pelraro.data.cmd.database.sync.folders.mark;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.data.cmd.database.folders.mark.ChangeMarkParam;
import ru.pelraro.data.cmd.database.sync.base.AddSyncActionCommand;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Queues a folder mark for the server.
 */
public class ChangeFolderMarkCommand extends AddSyncActionCommand<ChangeMarkParam> {

    public ChangeFolderMarkCommand(Context context, MailboxContext mailboxContext, ChangeMarkParam params) {
        super(context, mailboxContext, SyncActionType.CHANGE_MAIL_FOLDER_MARK, params);
    }

    @Override
    protected Object createSyncInfo() {
        return new ChangeFolderMarkSyncInfo(TextUtils.join(",", getParams().getIds()), getParams().getOperation());
    }
}
