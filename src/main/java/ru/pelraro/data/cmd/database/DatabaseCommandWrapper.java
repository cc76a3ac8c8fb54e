package ru.pelraro.data.cmd.database;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs one database command and takes its result as its own. An exception the command ends with
 * becomes a failed database result, so a callback always gets a {@link CommandResult.Result}
 * unless the command was cancelled. {@link #getCommandClass()} tells the callback which command
 * it was.
 */
@LogConfig(logLevel = Level.D, logTag = "DatabaseCommandWrapper")
public class DatabaseCommandWrapper extends MailCommandBase {

    private static final Log log = Log.getLog(DatabaseCommandWrapper.class);

    private final MailCommand<?, ?> command;

    protected DatabaseCommandWrapper(MailCommand<?, ?> command) {
        this.command = command;
    }

    public static DatabaseCommandWrapper wrap(MailCommand<?, ?> command) {
        return new DatabaseCommandWrapper(command);
    }

    public Class<?> getCommandClass() {
        return command.getClass();
    }

    @Override
    protected Object onExecute(CommandContext context) {
        try {
            return onExecuteCommand(command, context);
        } catch (RuntimeException e) {
            log.e("Database command failed: " + getCommandClass().getSimpleName(), e);
            return new CommandResult.Result2<>(e);
        }
    }
}
