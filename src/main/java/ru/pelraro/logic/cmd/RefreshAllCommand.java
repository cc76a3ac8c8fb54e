package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.AuthorizedCommand;
import ru.pelraro.data.cmd.server.GetUserInfoCommand;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Refreshes what the mailbox keeps of the server: its folders, its filters, its meta threads
 * option, then the user's info. The result is the status of the user info request (OK carries the
 * info).
 */
public class RefreshAllCommand extends AuthorizedCommand {

    public RefreshAllCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        addCommand(new LoadFoldersCommand(context, mailboxContext, true));
        addCommand(new RefreshFiltersCommand(context, mailboxContext));
        addCommand(new ThreadOptionSyncCommand(context, mailboxContext));
        addCommand(new GetUserInfoCommand(context, new ServerCommandEmailParams(mailboxContext)));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof GetUserInfoCommand) {
            setResult(result);
        }
        return result;
    }
}
