package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.database.UpdateMailMessageFlag;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Marks messages of a mailbox in the database, as one undoable change. The marked rows keep the
 * operation's bit in their changes, so the mark is sent to the server by the next sync.
 */
public class MarkMessagesCommand extends CommandGroup {

    public MarkMessagesCommand(Context context, MailboxContext mailboxContext, MarkOperation operation, String[] messageIds) {
        super(context, mailboxContext);
        addCommand(new UpdateMailMessageFlag(context, new UpdateMailMessageFlag.Params(mailboxContext, operation, messageIds)));
    }

    public MarkMessagesCommand(Context context, MailboxContext mailboxContext, SetMessagesFlagCommand flagsCommand) {
        super(context, mailboxContext);
        addCommand(flagsCommand);
    }
}
