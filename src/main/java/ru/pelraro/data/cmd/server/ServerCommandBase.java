package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A group of commands on one mailbox that talk to the server. The status each command ends with
 * goes to {@link #onStatusReceived}, which makes it the group's result unless the group
 * already failed. With session commands the group runs a request again once when it ended with
 * BAD_SESSION (its status handler has then dropped the expired token, so the request gets a new
 * session).
 */
@LogConfig(logLevel = Level.D, logTag = "ServerCommandBase")
public class ServerCommandBase extends MailCommandBase {

    private static final Log LOG = Log.getLog(ServerCommandBase.class);

    protected final Context mContext;
    private final MailboxContext mailboxContext;
    private final boolean addSessionCommandIfNeed;
    private MailCommand<?, ?> currentCommand;
    private MailCommand<?, ?> retriedCommand;

    public ServerCommandBase(Context context, MailboxContext mailboxContext) {
        this(context, mailboxContext, false);
    }

    public ServerCommandBase(Context context, MailboxContext mailboxContext, boolean addSessionCommandIfNeed) {
        this.mContext = context;
        this.mailboxContext = mailboxContext;
        this.addSessionCommandIfNeed = addSessionCommandIfNeed;
    }

    /**
     * The command in a group that gets a new session when the command's one has expired.
     */
    public static ServerCommandBase create(Context context, MailboxContext mailboxContext, MailCommand<?, ?> command) {
        return AuthorizedCommand.create(context, mailboxContext, command);
    }

    /**
     * The command in a group, so its status arrives as the status of a ServerCommandBase.
     */
    public static ServerCommandBase wrap(Context context, MailboxContext mailboxContext, MailCommand<?, ?> command) {
        ServerCommandBase group = new ServerCommandBase(context, mailboxContext);
        group.addCommand(command);
        return group;
    }

    public Context getContext() {
        return mContext;
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    public String getLogin() {
        return mailboxContext.getProfile().getLogin();
    }

    protected synchronized MailCommand<?, ?> getCurrentCommand() {
        return currentCommand;
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        synchronized (this) {
            currentCommand = command;
        }
        T result = super.onExecuteCommand(command, context);
        if (command instanceof NetworkCommand && result instanceof NetworkCommandStatus.BAD_SESSION
                && addSessionCommandIfNeed && retriedCommand != command) {
            LOG.d("Bad session, running again: " + command.getClass().getSimpleName());
            retriedCommand = command;
            addCommandAtFront(command);
        } else if (result instanceof CommandStatus) {
            onStatusReceived((CommandStatus<?>) result);
        }
        return result;
    }

    /**
     * A server status: it becomes the result unless an error already is.
     */
    protected void onStatusReceived(CommandStatus<?> status) {
        if (!hasError()) {
            setResult(status);
        }
    }

    /**
     * Makes a result known before the group has ended; later steps may still replace it.
     */
    protected void publishResult(Object result) {
        setResult(result);
    }

    public boolean hasError() {
        return getResult() instanceof CommandStatus.ERROR;
    }

    public boolean isSuccessful() {
        return NetworkCommand.statusOK(getResult());
    }
}
