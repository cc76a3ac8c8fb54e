package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Server commands of one mailbox run with session commands: a request whose session has expired
 * is run again once with a new one. Its result is the status of the last request.
 */
public class AuthorizedCommand extends ServerCommandBase {

    public AuthorizedCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext, true);
    }

    public static AuthorizedCommand create(Context context, MailboxContext mailboxContext) {
        return new AuthorizedCommand(context, mailboxContext);
    }

    public static AuthorizedCommand create(Context context, MailboxContext mailboxContext, MailCommand<?, ?> command) {
        AuthorizedCommand authorizedCommand = new AuthorizedCommand(context, mailboxContext);
        authorizedCommand.addCommand(command);
        return authorizedCommand;
    }
}
