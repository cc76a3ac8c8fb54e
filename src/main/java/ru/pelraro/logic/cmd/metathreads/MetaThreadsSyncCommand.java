/*
 * Chains two steps. The constructor queues a user info request. Only when that request returns an
 * OK status does the execution hook queue a local write of the meta threads flag read from it. Any
 * other status queues nothing, so the stored option stays as it was.
 */
package ru.pelraro.logic.cmd.metathreads;

import android.content.Context;

import ru.pelraro.data.cmd.server.GetUserInfoCommand;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * The periodic sync of an account's meta threads option: the server's value is loaded and kept as
 * the local one.
 */
public class MetaThreadsSyncCommand extends ServerCommandBase {

    public MetaThreadsSyncCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        addCommand(new GetUserInfoCommand(context, new ServerCommandEmailParams(mailboxContext)));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof GetUserInfoCommand && result instanceof CommandStatus.OK) {
            // The OK status's data is cast to UserInfo. The result is returned unchanged whether
            // or not a step was added.
            GetUserInfoCommand.UserInfo info = (GetUserInfoCommand.UserInfo) ((CommandStatus<?>) result).getData();
            addCommand(new SyncLocalMetaThreadOptionCommand(getContext(),
                    new SyncLocalMetaThreadOptionCommand.Params(getLogin(), info.isMetaThreadEnabled())));
        }
        return result;
    }
}
