package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * A group of commands on threads (items of type T) that sends server commands of type C. Only the
 * statuses of the commands the subclass picks become the group's result.
 */
public abstract class ThreadCommandBase<T, C extends MailCommand<?, ? extends CommandStatus<?>>> extends ServerCommandBase {

    protected ThreadCommandBase(Context context, MailboxContext mailboxContext, boolean addSessionCommandIfNeed) {
        super(context, mailboxContext, addSessionCommandIfNeed);
    }

    /**
     * Whether the status of this executed command is handled.
     */
    protected abstract boolean shouldHandleStatus(MailCommand<?, ?> command);

    @Override
    protected void onStatusReceived(CommandStatus<?> status) {
        if (shouldHandleStatus(getCurrentCommand())) {
            super.onStatusReceived(status);
        }
    }
}
