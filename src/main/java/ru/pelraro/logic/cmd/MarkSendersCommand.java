package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.GetUniqueSendersByIdsDbCmd;
import ru.pelraro.data.cmd.database.InsertPendingOperationsCmd;
import ru.pelraro.data.cmd.database.UpdateMessagesMaskCommand;
import ru.pelraro.data.cmd.database.UpdateThreadsMaskCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

public class MarkSendersCommand extends MailCommandBase {

    private final Context context;
    private final String login;
    private final boolean markAsRead;
    private final long folderId;

    /**
     * The active folder is captured at construction and used by every step. Queue order is sender
     * lookup, thread mask update, then message mask update. Both id lists must be non-null.
     */
    public MarkSendersCommand(Context context, MailboxContext mailboxContext, List<String> messagesIds,
                              List<String> threadIds, boolean markAsRead) {
        this.context = context;
        this.login = mailboxContext.getProfile().getLogin();
        this.folderId = mailboxContext.getActiveFolderId();
        this.markAsRead = markAsRead;
        GetUniqueSendersByIdsDbCmd.Params params = new GetUniqueSendersByIdsDbCmd
                .Params(this.login, folderId, messagesIds, threadIds);
        addCommand(new GetUniqueSendersByIdsDbCmd(context, params));
        // An empty list skips its mask update.
        if (!threadIds.isEmpty()) {
            UpdateThreadsMaskCommand.Params updateThreadsParams = new UpdateThreadsMaskCommand.Params(login,
                    3, threadIds.toArray(new String[0]), folderId, true, markAsRead);
            addCommand(new UpdateThreadsMaskCommand(context, updateThreadsParams));
        }
        if (!messagesIds.isEmpty()) {
            UpdateMessagesMaskCommand.Params updateMessagesParams = new UpdateMessagesMaskCommand.Params(this.login,
                    3, messagesIds.toArray(new String[0]), true, markAsRead);
            addCommand(new UpdateMessagesMaskCommand(context, updateMessagesParams));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext cmdContext) {
        R result = super.onExecuteCommand(command, cmdContext);
        if (command instanceof GetUniqueSendersByIdsDbCmd) {
            // Pending operations are inserted only when at least one sender address is found.
            String[] emailsAddresses = extractSenderEmails(result);
            if (emailsAddresses != null) {
                InsertPendingOperationsCmd.Params params = new InsertPendingOperationsCmd
                        .Params(emailsAddresses, login, folderId, markAsRead);
                addCommand(new InsertPendingOperationsCmd(context, params));
            } else {
                setResult(new CommandStatus.ERROR<String>());
            }
        }
        // The stored result follows each executed step, so the last step to run sets it.
        setResult(result);
        return result;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private String[] extractSenderEmails(Object result) {
        if (result instanceof CommandResult.Result) {
            final Collection<String> addresses = (Collection<String>) ((CommandResult.Result) result).getData();
            if (addresses != null && addresses.size() > 0) {
                return toEmailAddresses(addresses);
            }
        }
        return null;
    }

    private String[] toEmailAddresses(Collection<String> addresses) {
        // Addresses that parse to the same email are kept once, and the HashSet keeps no order.
        Set<String> uniqueEmails = new HashSet<>();
        for (String rawAddress : addresses) {
            uniqueEmails.add(new ParsedAddress(rawAddress).getEmail());
        }
        return uniqueEmails.toArray(new String[uniqueEmails.size()]);
    }

}
