/*
 * Loads a container's mail status through a batch status command that can be shared by several
 * loaders, so the batch request is sent once. The first createLoadCommand call returns the shared
 * command itself so that it runs. Later calls wrap its stored status in a FixedStatusCommand built
 * for this loader's container, offset and limit, which replays that status without a new request.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.DeviceInfoProvider;

public class BatchStatusLoadCommand extends BaseLoadMailsCommand {

    /**
     * Shared batch command; whether its result is still null decides which branch
     * createLoadCommand takes.
     */
    private final BatchSmartStatusCommand batchStatusCommand;

    public BatchStatusLoadCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator, BatchSmartStatusCommand batchStatusCommand) {
        super(context, params, requestInitiator, false);
        this.batchStatusCommand = batchStatusCommand;
    }

    @Override
    MailCommand<?, ?> createLoadCommand(LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        if (batchStatusCommand.getResult() == null) {
            return batchStatusCommand;
        }

        BatchSmartStatusCommand.Params.ContainerParams containerParam = new BatchSmartStatusCommand.Params.ContainerParams(
                params.getContainerId(), params.getOffset(), params.getLimit());
        BatchSmartStatusCommand.Params batchParams = new BatchSmartStatusCommand.Params(params,
                Collections.singletonList(containerParam),
                DeviceInfoProvider.from(context).getDeviceInfo(),
                requestInitiator);
        return new FixedStatusCommand(context, batchParams, (CommandStatus) batchStatusCommand.getResult());
    }

    /**
     * Always false, so a status load never triggers a folder update, whatever folders or selection
     * are passed in.
     */
    @Override
    boolean shouldUpdateFolders(List<FolderEntity<String>> folderEntities, MailBoxFolder currentFolder, int selectedMailPosition) {
        return false;
    }

    /**
     * Returns an already known status instead of requesting it again.
     */
    public static class FixedStatusCommand extends BatchSmartStatusCommand {

        private CommandStatus status;

        public FixedStatusCommand(Context context, Params params, CommandStatus status) {
            super(context, params);
            this.status = status;
        }

        /**
         * The params still go to the base constructor, but onExecute ignores them and returns the
         * captured status, so no new request is made.
         */
        @Override
        protected CommandStatus<?> onExecute(CommandContext contextCommand) {
            return status;
        }
    }

}
