package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DatabaseResult;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Database commands on one mailbox run as one undoable change: its result is OK with the rows all
 * of them changed, as they were before, or ERROR once one of them failed (the rest are skipped).
 */
public class CommandGroup extends AccountCommandBase {

    private final DatabaseResult changedRows = new DatabaseResult();

    public CommandGroup(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (!DatabaseCommand.statusOK(result)) {
            removeAllCommands();
            setResult(new CommandStatus.ERROR<>(result));
            return result;
        }
        DatabaseResult rows = ((CommandResult.Result<?, ?>) result).getDatabaseResult();
        if (rows != null) {
            DatabaseResult.EntryIterator entries = rows.iterator(true);
            while (entries.hasNext()) {
                changedRows.add(entries.next());
            }
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        if (getResult() == null) {
            changedRows.commit();
            setResult(new CommandStatus.OK<>(changedRows));
        }
    }
}
