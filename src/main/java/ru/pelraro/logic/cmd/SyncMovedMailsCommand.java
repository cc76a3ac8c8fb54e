package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.UpdateMessagesMaskCommand;
import ru.pelraro.data.cmd.server.MoveMessage;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Sends the moves made on the device (the move bit 4 that {@link UpdateMailMoveFlagCommand} sets,
 * and the spam bit 2 of its moves to Spam and back to the Inbox) to the server, folder by folder,
 * as {@link SyncChangedMailsCommand} sends the changed mails to the trash: a move the server took clears the bit of its mails; one that failed (no connection)
 * leaves it, so the next sync sends it again. Mails deleted for good (folder -1) are not moved.
 */
public class SyncMovedMailsCommand extends ServerCommandBase {

    private static final int MOVE_BIT = 4;
    private static final int SPAM_BIT = 2;

    private final Map<MailCommand<?, ?>, Integer> bits = new IdentityHashMap<>();

    public SyncMovedMailsCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        for (int bit : new int[]{MOVE_BIT, SPAM_BIT}) {
            SelectChangedMailsCommand select = new SelectChangedMailsCommand(getContext(),
                    new SelectChangedMailsCommand.Params(getMailboxContext(), bit));
            bits.put(select, bit);
            addCommand(select);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext cmdContext) {
        R result = super.onExecuteCommand(command, cmdContext);
        if (command instanceof SelectChangedMailsCommand && result != null && !command.isCancelled()) {
            SelectChangedMailsCommand.ChangedMails changed =
                    (SelectChangedMailsCommand.ChangedMails) ((CommandResult.Result) result).getData();
            for (Map.Entry<Long, List<String>> folder : changed.getIdsByFolder().entrySet()) {
                if (folder.getKey() != -1L) {
                    MailCommand<?, ?> move = getMailboxContext().getTransport().moveMessages(getContext(), getMailboxContext(),
                            new MailBoxFolder(null, folder.getKey()), folder.getValue().toArray(new String[0]));
                    bits.put(move, bits.get(command));
                    addCommand(move);
                }
            }
        } else if (command instanceof MoveMessage && result instanceof CommandStatus.OK) {
            addCommand(new UpdateMessagesMaskCommand(getContext(), new UpdateMessagesMaskCommand.Params(
                    getMailboxContext().getProfile().getLogin(), bits.get(command),
                    ((MoveMessage.Params) ((MoveMessage) command).getParams()).getIdsToMove(), false, false)));
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        setResult(new CommandStatus.OK<>());
    }
}
