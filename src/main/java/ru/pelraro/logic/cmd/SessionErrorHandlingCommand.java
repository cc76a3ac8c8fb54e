/*
 * Base for server commands that let a subclass choose which sub-commands' statuses matter. For
 * those commands, onExecuteCommand hands the result to a StatusHandler and onStatusReceived
 * reaches the base class; statuses of other commands get neither. The handler is fixed in the
 * constructor: the subclass's getStatusHandler if it returns one, otherwise DefaultStatusHandler.
 * DefaultStatusHandler clears the remaining queued commands on a non-OK status that is not NO_AUTH
 * or BAD_SESSION.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.NetworkCommandStatus;

public abstract class SessionErrorHandlingCommand extends ServerCommandBase {

    public interface StatusHandler {
        void handleStatus(CommandStatus<?> status, ServerCommandBase command);
    }

    protected final StatusHandler statusHandler;

    public SessionErrorHandlingCommand(Context context, MailboxContext mailboxContext, boolean addSessionCommandIfNeed) {
        super(context, mailboxContext, addSessionCommandIfNeed);
        // getStatusHandler runs from this constructor, so a subclass override executes before the
        // subclass's own fields are initialized and must not depend on them.
        StatusHandler statusHandler = getStatusHandler();
        if (statusHandler == null) {
            statusHandler = createDefaultStatusHandler();
        }
        this.statusHandler = statusHandler;
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        Object result = super.onExecuteCommand(command, context);
        if (shouldHandleStatus(command)) {
            // The result of every handled command must be a CommandStatus or null, or this cast
            // throws ClassCastException.
            statusHandler.handleStatus((CommandStatus<?>) result, this);
        }
        return (T) result;
    }

    @Override
    protected void onStatusReceived(CommandStatus<?> status) {
        if (shouldHandleStatus(getCurrentCommand())) {
            super.onStatusReceived(status);
        }
    }

    private StatusHandler createDefaultStatusHandler() {
        return new DefaultStatusHandler();
    }

    protected abstract boolean shouldHandleStatus(MailCommand<?, ?> command);

    public StatusHandler getStatusHandler() {
        return null;
    }

    protected static class DefaultStatusHandler implements StatusHandler {
        @Override
        public void handleStatus(CommandStatus<?> status, ServerCommandBase command) {
            if (!ServerStatusChecker.statusOK(status) && !isAuthError(status)) {
                // An OK status and the two auth errors keep the queue, so later steps still run
                // after them.
                command.removeAllCommands();
            }
        }

        private boolean isAuthError(CommandStatus<?> status) {
            return status instanceof NetworkCommandStatus.NO_AUTH || status instanceof NetworkCommandStatus.BAD_SESSION;
        }
    }
}
