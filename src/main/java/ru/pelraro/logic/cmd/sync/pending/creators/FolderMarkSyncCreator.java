package ru.pelraro.logic.cmd.sync.pending.creators;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.cmd.server.MarkAllMessageCommand;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * The creator of a folder mark, sent one action at a time: a folder marked read (a meta thread's
 * mark) is the server's mark of all its mails as read.
 */
public class FolderMarkSyncCreator implements SingleSyncCreator<ChangeFolderMarkSyncInfo> {

    @Override
    public List<MailCommand<?, ?>> createRequests(Context context, MailboxContext mailboxContext,
                                                  ChangeFolderMarkSyncInfo syncInfo) {
        List<MailCommand<?, ?>> requests = new ArrayList<>();
        for (String folderId : syncInfo.getFolderIds().split(",")) {
            if (syncInfo.getMarkOperation() == MarkOperation.UNREAD_UNSET) {
                requests.add(new MarkAllMessageCommand(context, MarkAllMessageCommand.Params.markSyncOperation(
                        mailboxContext, Long.parseLong(folderId), 0, MarkSyncOperation.UNSET_UNREAD)));
            }
        }
        return requests;
    }
}
