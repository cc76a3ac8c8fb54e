/*
 * Prefetches the first page of several folders by sharing one batch status request among
 * per-folder prefetch commands. The constructor builds a single BatchSmartStatusCommand covering
 * every folder id. It then queues one PrefetchSmartCommand per folder whose params carry that same
 * command, so the batch command has to exist before the loop.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.DeviceInfoProvider;

public class PrefetchBatchCommand extends MailCommandBase {

    private final Context context;
    private final List<Long> folderIds;
    private final RequestInitiator requestInitiator;
    private final MailboxContext mailboxContext;
    /**
     * This class never queues it; each prefetch command receives it through its params.
     */
    private final BatchSmartStatusCommand batchStatusCommand;

    public PrefetchBatchCommand(Context context, MailboxContext mailboxContext, List<Long> folderIds, RequestInitiator requestInitiator) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.requestInitiator = requestInitiator;
        this.folderIds = folderIds;
        batchStatusCommand = createBatchStatusCommand();
        for (Long folderId : this.folderIds) {
            PrefetchSmartCommand.Params params = new PrefetchSmartCommand.Params(this.mailboxContext,
                    folderId, 0, 20, 1L, batchStatusCommand);
            addCommand(new PrefetchSmartCommand(context, params, this.requestInitiator));
        }
    }

    private BatchSmartStatusCommand createBatchStatusCommand() {
        // The base load params use the mailbox's active folder, not one of folderIds, with the
        // same offset 0 and limit 20 used for each container.
        LoadMailsParams<Long> loadMailsParams = new LoadMailsParams<Long>(mailboxContext, mailboxContext.getActiveFolderId(), 0, 20);
        List<BatchSmartStatusCommand.Params.ContainerParams> folderParams = new ArrayList<>();
        // An empty folderIds list gives a batch command with no containers and queues no prefetch
        // commands.
        for (long activeFolderId : folderIds) {
            folderParams.add(new BatchSmartStatusCommand.Params.ContainerParams(activeFolderId, 0, 20));
        }
        BatchSmartStatusCommand.Params params = new BatchSmartStatusCommand.Params(loadMailsParams, folderParams, DeviceInfoProvider.from(context).getDeviceInfo(), requestInitiator);
        return new BatchSmartStatusCommand<>(context, params);
    }
}
