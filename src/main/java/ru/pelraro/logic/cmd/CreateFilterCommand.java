package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.AuthorizedCommand;
import ru.pelraro.data.cmd.server.CreateFilterRequest;
import ru.pelraro.data.cmd.server.FilterParams;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

/**
 * Adds a filter on the server and, once it is added, loads the mailbox's filters again so the
 * stored ones include it. The result is the status of the last request.
 */
public class CreateFilterCommand extends AuthorizedCommand {

    public CreateFilterCommand(Context context, MailboxContext mailboxContext, FilterParameters parameters) {
        super(context, mailboxContext);
        addCommand(new CreateFilterRequest(context, new FilterParams(mailboxContext, parameters)));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof CreateFilterRequest && ServerStatusChecker.statusOK(result)) {
            addCommand(new RefreshFiltersCommand(getContext(), getMailboxContext()));
        }
        return result;
    }
}
