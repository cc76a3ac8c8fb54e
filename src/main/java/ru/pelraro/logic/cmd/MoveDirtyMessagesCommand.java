/*
 * Finds the dirty message ids of one folder in move mode and, if there are any, queues an
 * UpdateMailMoveFlagCommand for them. The constructor queues the select command; onExecuteCommand
 * reads its result and appends the move command, so the two always run in that order.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.SelectDirtyIdsInFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * Selects the dirty message ids in a folder and moves them with {@link UpdateMailMoveFlagCommand}.
 */
class MoveDirtyMessagesCommand extends MailCommandBase {
    private final Context context;
    private final MailboxContext mailboxContext;

    public MoveDirtyMessagesCommand(Context context, MailboxContext mailbox, long folderId) {
        this.context = context;
        this.mailboxContext = mailbox;
        addCommand(new SelectDirtyIdsInFolder<>(context,
                new SelectDirtyIdsInFolder.Params<>(mailbox, folderId, SelectDirtyIdsInFolder.Mode.MOVE)));
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext contextCommand) {
        T result = super.onExecuteCommand(command, contextCommand);

        // Skipped when the select was cancelled or returned null, so nothing is moved.
        if (!command.isCancelled() && command instanceof SelectDirtyIdsInFolder && result != null) {
            String[] ids = (String[]) ((CommandResult.Result) result).getData();
            // The empty check matters because UpdateMailMoveFlagCommand reads the first element of
            // the sorted id array.
            if (ids != null && ids.length > 0) {
                addCommand(createMoveCommand(context, mailboxContext, ids));
            }
        }
        return result;
    }

    private MailCommand<?, ?> createMoveCommand(Context context, MailboxContext mailbox, String[] ids) {
        // Folder id -1 makes UpdateMailMoveFlagCommand skip its folder lookup; the folder passed
        // to this constructor is used only for the selection.
        return new UpdateMailMoveFlagCommand(context, mailbox, -1, 4, ids);
    }

}
