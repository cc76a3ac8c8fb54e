/*
 * Loads the links of a message's attachments and stores them. The supplied commands are queued in
 * the given order. When an AttachLinkLoadCommand ends OK, its links are written for messageContent
 * by a queued UpdateAttachLinksCommand, whose successful status becomes this command's result.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;

import javax.annotation.Nullable;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.UpdateAttachLinksCommand;
import ru.pelraro.data.cmd.server.AttachLinkLoadCommand;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

public class LoadAttachLinksCommand extends AccountCommandBase {

    private final MailMessageContent messageContent;

    public LoadAttachLinksCommand(Context context,
                                         MailboxContext mailboxContext,
                                         MailMessageContent messageContent,
                                         MailCommand<?, ?>... commands) {
        super(context, mailboxContext, AttachLinkLoadCommand.class);
        // With no commands passed, this class queues nothing itself.
        for (MailCommand<?, ?> c : commands) {
            addCommand(c);
        }
        this.messageContent = messageContent;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        final Object result = super.onExecuteCommand(command, context);
        // A load that does not end OK queues no update from here.
        if (command instanceof AttachLinkLoadCommand && ServerStatusChecker.statusOK(result)) {
            AttachLinkLoadCommand.Result r = (AttachLinkLoadCommand.Result) ((CommandStatus.OK) result).getData();
            // The links are copied into a new list before being handed to the update.
            addCommand(new UpdateAttachLinksCommand(getContext(), new UpdateAttachLinksCommand.Params(messageContent, new ArrayList<>(r.getAttachLinks()))));
        } else if (command instanceof UpdateAttachLinksCommand && DatabaseCommand.statusOK(result)) {
            // Only a successful update sets the result; a failed one leaves it to the base class.
            setResult(result);
        }
        return (T) result;
    }
}
