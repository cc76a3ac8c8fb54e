package ru.pelraro.logic.cmd.metathreads;

import android.content.Context;

import ru.pelraro.data.cmd.server.AuthorizedCommand;
import ru.pelraro.data.cmd.server.MetaThreadOptionRequest;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Sets the meta threads option of the mailbox on the server and, once the server took it, keeps
 * it locally too. The result is the status of the last step.
 */
public class MetaThreadOptionCommand extends AuthorizedCommand {

    private final boolean enabled;

    public MetaThreadOptionCommand(Context context, MailboxContext mailboxContext, boolean enabled) {
        super(context, mailboxContext);
        this.enabled = enabled;
        addCommand(new MetaThreadOptionRequest(context, new MetaThreadOptionRequest.Params(mailboxContext, enabled)));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof MetaThreadOptionRequest && ServerStatusChecker.statusOK(result)) {
            addCommand(new SyncLocalMetaThreadOptionCommand(getContext(),
                    new SyncLocalMetaThreadOptionCommand.Params(getLogin(), enabled)));
        }
        return result;
    }
}
