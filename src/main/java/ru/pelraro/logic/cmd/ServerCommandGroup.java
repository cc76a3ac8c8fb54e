package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.NetworkCommand;

/**
 * Server commands of one mailbox whose result is the status of the last command of the given
 * classes; when such a command fails, the commands after it are dropped. Requests run again once
 * with a new session when theirs has expired.
 */
public class ServerCommandGroup extends ServerCommandBase {

    private final Class<?>[] resultClasses;

    public ServerCommandGroup(Context context, MailboxContext mailboxContext, Class<?>... resultClasses) {
        super(context, mailboxContext, true);
        this.resultClasses = resultClasses;
    }

    @Override
    protected void onStatusReceived(CommandStatus<?> status) {
        if (isResultCommand(getCurrentCommand())) {
            setResult(status);
            if (!NetworkCommand.statusOK(status)) {
                removeAllCommands();
            }
        }
    }

    private boolean isResultCommand(MailCommand<?, ?> command) {
        for (Class<?> resultClass : resultClasses) {
            if (resultClass.isInstance(command)) {
                return true;
            }
        }
        return false;
    }
}
