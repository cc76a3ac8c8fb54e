package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Runs the given command, and runs the result command only if the first one did not succeed with a
 * positive count; when the result command is not run, the result is NOT_EXECUTED.
 */
public class RemoveAllOnSuccessCommand extends AccountCommandBase {

    private MailCommand<?, ?> command;

    public RemoveAllOnSuccessCommand(Context context, MailboxContext mailboxContext, MailCommand<?, ?> command, ResultCommand<?, ?, ?> resultCommand) {
        super(context, mailboxContext, ResultCommand.class);
        this.command = command;
        addCommand(command);
        addCommand(resultCommand);
    }

    @Override
    @CheckForNull
    @Nullable
    protected <V> V onExecuteCommand(MailCommand<?, V> command, CommandContext context) {
        final V result = super.onExecuteCommand(command, context);
        if (command == this.command && result != null) {
            // A non-null result from the first command must be a CommandResult.Result2. A null
            // result lets the result command run.
            final CommandResult.Result2 dbResult = (CommandResult.Result2) result;
            // The remaining command is skipped once the first one has succeeded with a positive count
            if (!dbResult.isFailed() && dbResult.getCount() > 0) {
                removeAllCommands();
                setResult(new CommandStatus.NOT_EXECUTED<>(null));
            }
        }
        return result;
    }

}
