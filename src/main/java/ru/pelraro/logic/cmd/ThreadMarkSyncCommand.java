/*
 * Base for syncing locally changed thread marks with the server. The constructor queues a database
 * select of the changed threads for the profile's login and the given selector. Status handling is
 * limited to MarkThreadCommand and its subclasses.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.SelectLocalChangedThreadsDbCmd;
import ru.pelraro.data.cmd.server.MarkThreadCommand;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.ThreadSelector;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

public abstract class ThreadMarkSyncCommand<T extends MailCommand<?, ? extends CommandStatus<?>>> extends ThreadCommandBase<MailThreadRepresentation, T> {

    private final ThreadSelector selector;
    private final Context context;

    public ThreadMarkSyncCommand(Context context, MailboxContext mailboxContext, ThreadSelector selector) {
        super(context, mailboxContext, false);
        // Keeps the context exactly as passed rather than the application context, and
        // getInitialContext returns that same object.
        this.context = context;
        this.selector = selector;
        addCommand(new SelectLocalChangedThreadsDbCmd(context, new SelectLocalChangedThreadsDbCmd.Params(getMailboxContext().getProfile().getLogin(), selector)));
    }

    @Override
    protected boolean shouldHandleStatus(MailCommand<?, ?> command) {
        // Checks the runtime class, so subclasses of MarkThreadCommand also count.
        return MarkThreadCommand.class.isAssignableFrom(command.getClass());
    }

    protected ThreadSelector getSelector() {
        return selector;
    }

    protected Context getInitialContext() {
        return context;
    }
}
