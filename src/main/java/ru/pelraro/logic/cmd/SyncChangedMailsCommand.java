/*
 * Pushes locally changed mails and threads to the server as moves into folder 500002, named by the
 * trash folder string resource, then updates the local masks for flag 3. onExecuteCommand queues
 * each step when the previous one finishes: select changed mails, move them, update the message
 * mask, select changed threads, move those threads, update the thread mask. Thread selection is
 * queued only after a message-mask update, so the thread steps run only when a message move
 * succeeded. onExecutionComplete reports OK whatever the steps returned.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import aol.mail.login.app.R;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SelectLocalChangedThreadsDbCmd;
import ru.pelraro.data.cmd.database.UpdateMessagesMaskCommand;
import ru.pelraro.data.cmd.database.UpdateThreadsMaskCommand;
import ru.pelraro.data.cmd.server.MoveMessage;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ThreadPostBaseParams;
import ru.pelraro.data.cmd.server.ThreadsMoveCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.ThreadSelector;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.utils.CollectionUtils;

public class SyncChangedMailsCommand extends ServerCommandBase {

    public SyncChangedMailsCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        // Flag 3 is the same value used later for both mask updates and the thread selector.
        SelectChangedMailsCommand.Params params = new SelectChangedMailsCommand.Params(getMailboxContext(),
                3);
        addCommand(new SelectChangedMailsCommand(getContext(), params));
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext cmdContext) {
        R result = super.onExecuteCommand(command, cmdContext);
        if (command instanceof SelectChangedMailsCommand && result != null && !command.isCancelled()) {
            handleChangedMails((CommandResult.Result) result);
        } else if (command instanceof MoveMessage && result instanceof CommandStatus.OK) {
            updateMessagesMask((MoveMessage) command);
        } else if (command instanceof UpdateMessagesMaskCommand) {
            selectChangedThreads();
        } else if (command instanceof SelectLocalChangedThreadsDbCmd && result != null && !command.isCancelled()) {
            postChangedThreads((CommandResult.Result) result);
        } else if (command instanceof ThreadsMoveCommand && result instanceof CommandStatus.OK) {
            updateThreadsMask((ThreadsMoveCommand) command);
        }
        return result;
    }

    private void handleChangedMails(CommandResult.Result<MailMessage, Integer> result) {
        SelectChangedMailsCommand.ChangedMails params = (SelectChangedMailsCommand.ChangedMails) result.getData();
        // Null data or an empty id list queues no move, so no later step runs.
        if (params != null && !params.getMessageIds().isEmpty()) {
            MailBoxFolder deleteFolder = new MailBoxFolder(getContext().getString(R.string.trash_folder), 500002L);
            // The transport decides which command performs the move; the chain continues only if
            // that command is a MoveMessage that finishes OK.
            MailCommand<?, ?> moveCommand = getMailboxContext().getTransport().moveMessages(getContext(),
                    getMailboxContext(), deleteFolder, CollectionUtils.toArray(params.getMessageIds()));
            addCommand(moveCommand);
        }
    }

    private void updateMessagesMask(MoveMessage command) {
        // The ids are read back from the finished move's params, so exactly the moved messages get
        // their mask updated.
        UpdateMessagesMaskCommand.Params params = new UpdateMessagesMaskCommand.Params(
                getMailboxContext().getProfile().getLogin(),
                3,
                ((MoveMessage.Params) command.getParams()).getIdsToMove(),
                false,
                false);
        addCommand(new UpdateMessagesMaskCommand(getContext(), params));
    }

    private void selectChangedThreads() {
        SelectLocalChangedThreadsDbCmd.Params params = new SelectLocalChangedThreadsDbCmd.Params(
                getMailboxContext().getProfile().getLogin(),
                new ThreadSelector.Builder(0).withFlag(3, true).build());
        addCommand(new SelectLocalChangedThreadsDbCmd(getContext(), params));
    }

    private void postChangedThreads(CommandResult.Result<MailThreadRepresentation, Integer> result) {
        // Null items queue nothing; an empty non-null list still queues a ThreadsMoveCommand with
        // no entries.
        if (result.getItems() != null) {
            ThreadPostBaseParams.Builder postParamsBuilder = new ThreadPostBaseParams.Builder();
            for (MailThreadRepresentation threadRepresentation : result.getItems()) {
                postParamsBuilder.add(threadRepresentation, 500002L);
            }
            addCommand(new ThreadsMoveCommand(mContext, new ThreadPostBaseParams(getMailboxContext(), postParamsBuilder.build())));
        }
    }

    private void updateThreadsMask(ThreadsMoveCommand command) {
        // Thread ids come from the finished move's params, so only threads that were posted get
        // their mask updated.
        UpdateThreadsMaskCommand.Params params = new UpdateThreadsMaskCommand.Params(
                getMailboxContext().getProfile().getLogin(),
                3,
                CollectionUtils.toArray(((ThreadPostBaseParams) command.getParams()).getThreadIds()),
                950L,
                true,
                false);
        addCommand(new UpdateThreadsMaskCommand(getContext(), params));
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        // Set after the base completion handling, so the command reports OK even when a move
        // failed.
        setResult(new CommandStatus.OK<>());
    }
}
