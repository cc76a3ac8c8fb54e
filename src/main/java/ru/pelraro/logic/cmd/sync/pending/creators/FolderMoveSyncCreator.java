package ru.pelraro.logic.cmd.sync.pending.creators;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.MoveMessageRequest;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * The creator of a folder move, sent one action at a time: the move of all the mails of each folder
 * (a meta thread's delete) to the target folder.
 */
public class FolderMoveSyncCreator implements SingleSyncCreator<ChangeFolderMoveSyncInfo> {

    @Override
    public List<MailCommand<?, ?>> createRequests(Context context, MailboxContext mailboxContext,
                                                  ChangeFolderMoveSyncInfo syncInfo) {
        List<MailCommand<?, ?>> requests = new ArrayList<>();
        // A move to no folder (-1, for good) has no request here.
        for (String folderId : syncInfo.getParentId() < 0 ? new String[0] : syncInfo.getFolderIds().split(",")) {
            requests.add(new MoveMessageRequest(context, new MoveMessageRequest.Params(mailboxContext, null,
                    String.valueOf(syncInfo.getParentId())).fromFolder(folderId)));
        }
        return requests;
    }
}
