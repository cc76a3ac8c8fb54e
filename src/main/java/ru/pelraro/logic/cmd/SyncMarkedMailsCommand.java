/*
 * Pushes marks made on the device to the server, one request for each mark operation. The
 * constructor queues one SelectChangedMailsCommand for each MarkOperation. Each selection that
 * finds ids queues a MarkMessageCommand. Each mark the server accepts queues an
 * UpdateMessagesMaskCommand that clears that operation's bit on exactly the ids sent. Two identity
 * maps tie each mark request to the ids and operation it carried, and the group's result is always
 * OK.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.UpdateMessagesMaskCommand;
import ru.pelraro.data.cmd.server.MarkMessageCommand;
import ru.pelraro.data.cmd.server.MarkThreadCommand;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Sends the marks made on the device (the operation's bit that {@link MarkMessagesCommand} and the
 * thread marks leave on the mails) to the server, one request a mark: a mark the server took
 * clears the bit of its mails; one that failed (no connection) leaves it for the next sync.
 */
public class SyncMarkedMailsCommand extends ServerCommandBase {

    /**
     * The maps are keyed by the request object itself, so two requests with equal contents stay
     * apart.
     */
    private final Map<MailCommand<?, ?>, String[]> sentIds = new IdentityHashMap<>();
    private final Map<MailCommand<?, ?>, MarkOperation> sentMarks = new IdentityHashMap<>();

    public SyncMarkedMailsCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        for (MarkOperation operation : MarkOperation.values()) {
            addCommand(new SelectChangedMailsCommand(getContext(),
                    new SelectChangedMailsCommand.Params(getMailboxContext(), operation)));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext cmdContext) {
        R result = super.onExecuteCommand(command, cmdContext);
        // A null or cancelled selection queues nothing for its operation.
        if (command instanceof SelectChangedMailsCommand && result != null && !command.isCancelled()) {
            List<String> ids = ((SelectChangedMailsCommand.ChangedMails) ((CommandResult.Result) result).getData()).getMessageIds();
            // An operation with no changed mails sends no request.
            if (!ids.isEmpty()) {
                MarkOperation operation = ((SelectChangedMailsCommand) command).getParams().getOperation();
                // The same array goes into the request and into sentIds, so the bit is later
                // cleared on exactly the ids sent and not on mails marked since.
                String[] marked = ids.toArray(new String[0]);
                MarkMessageCommand mark = new MarkMessageCommand(getContext(),
                        new MarkThreadCommand.Params(getMailboxContext(), marked, operation));
                sentIds.put(mark, marked);
                sentMarks.put(mark, operation);
                addCommand(mark);
            }
        } else if (command instanceof MarkMessageCommand && result instanceof CommandStatus.OK) {
            // Only a mark that returned OK clears its operation's bit on the sent ids. Any other
            // status queues nothing, so those mails stay marked for the next sync.
            addCommand(new UpdateMessagesMaskCommand(getContext(), new UpdateMessagesMaskCommand.Params(
                    getLogin(), sentMarks.get(command).getBitIndex(), sentIds.get(command), false, false)));
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        // The result is set after the base completion, so it is OK whatever the mark requests
        // returned. Failed marks show only as bits still set.
        setResult(new CommandStatus.OK<>());
    }
}
