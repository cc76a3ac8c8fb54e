package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.utils.NetworkUtils;

/**
 * Runs a server command of a mailbox when the device is online; offline it is not run and the
 * result is NOT_EXECUTED.
 */
public class ServerRequestCommand<R extends CommandStatus<?>> extends CommandWrapper<R> {

    private final Context context;

    public ServerRequestCommand(Context context, MailboxContext mailboxContext, MailCommand<?, R> command) {
        super(command);
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected R onExecute(CommandContext commandContext) {
        if (!NetworkUtils.hasInternetConnection(context)) {
            return (R) new CommandStatus.NOT_EXECUTED<>(null);
        }
        return super.onExecute(commandContext);
    }
}
