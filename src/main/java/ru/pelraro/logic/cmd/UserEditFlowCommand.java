package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.data.cmd.server.UserEditCommand;
import ru.pelraro.data.cmd.server.UserProfileRequestCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.NetworkCommand;

/**
 * Sends a change of the user's settings and, once the server took it, loads the account's profile
 * again so the stored copy follows. The result is the status of the change.
 */
public class UserEditFlowCommand extends ServerCommandGroup {

    public UserEditFlowCommand(Context context, MailboxContext mailboxContext, UserEditCommand editCommand) {
        super(context, mailboxContext, UserEditCommand.class);
        addCommand(editCommand);
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof UserEditCommand && NetworkCommand.statusOK(result)) {
            addCommand(new UserProfileRequestCommand(getContext(), new ServerCommandEmailParams(getMailboxContext())));
        }
        return result;
    }
}
