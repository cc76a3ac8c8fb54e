package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.AuthorizedCommand;
import ru.pelraro.data.cmd.server.EditFilterRequest;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

/**
 * Saves the changed filter whose id the token is (the data manager's update of a filter) and, once
 * saved, loads the mailbox's filters again. The results are the senders the server did not take
 * (another filter has them); the next token is the filter's id.
 */
public class SearchByFilterCommand extends AuthorizedCommand {

    private final List<String> results = new ArrayList<>();
    private String nextToken;

    public SearchByFilterCommand(Context context, MailboxContext mailboxContext, FilterParameters parameters,
                                 String token) {
        super(context, mailboxContext);
        addCommand(new EditFilterRequest(context, new EditFilterRequest.Params(mailboxContext, parameters, token)));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof EditFilterRequest && ServerStatusChecker.statusOK(result)) {
            EditFilterRequest.Result saved = (EditFilterRequest.Result) ((CommandStatus<?>) result).getData();
            results.addAll(saved.getUnprocessed());
            nextToken = saved.getId();
            addCommand(new RefreshFiltersCommand(getContext(), getMailboxContext()));
        }
        return result;
    }

    public List<String> getResults() {
        return results;
    }

    public String getNextToken() {
        return nextToken;
    }
}
