package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.ApplyFilterRequest;
import ru.pelraro.data.cmd.server.AuthorizedCommand;
import ru.pelraro.data.cmd.server.FilterParams;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

/**
 * Applies a filter to the mails already in the mailbox, on the server. The results are the
 * senders the server could not process; the result is the status of the request.
 */
public class ApplyFilterCommand extends AuthorizedCommand {

    private final List<String> results = new ArrayList<>();

    public ApplyFilterCommand(Context context, MailboxContext mailboxContext, FilterParameters parameters) {
        super(context, mailboxContext);
        addCommand(new ApplyFilterRequest(context, new FilterParams(mailboxContext, parameters)));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof ApplyFilterRequest && ServerStatusChecker.statusOK(result)) {
            results.addAll((List<String>) ((CommandStatus<?>) result).getData());
        }
        return result;
    }

    public List<String> getResults() {
        return results;
    }

    /**
     * Whether some senders were left unprocessed.
     */
    public boolean hasFailures() {
        return !results.isEmpty();
    }
}
