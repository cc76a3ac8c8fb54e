package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.AuthorizedCommand;
import ru.pelraro.data.cmd.server.SearchByFilterRequest;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

/**
 * Loads one page of the mails a filter would take, from the page the token names (the first one
 * without a token). The results are the ids of the page's mails; the next token names the next
 * page (null after the last one).
 */
public class SearchByFilterCommand extends AuthorizedCommand {

    private final List<String> results = new ArrayList<>();
    private String nextToken;

    public SearchByFilterCommand(Context context, MailboxContext mailboxContext, FilterParameters parameters,
                                 String token) {
        super(context, mailboxContext);
        addCommand(new SearchByFilterRequest(context, new SearchByFilterRequest.Params(mailboxContext, parameters, token)));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof SearchByFilterRequest && ServerStatusChecker.statusOK(result)) {
            SearchByFilterRequest.Result page = (SearchByFilterRequest.Result) ((CommandStatus<?>) result).getData();
            results.addAll(page.getIds());
            nextToken = page.getNextToken();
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
