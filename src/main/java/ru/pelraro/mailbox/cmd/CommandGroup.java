package ru.pelraro.mailbox.cmd;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A composite command that keeps the result of each of its commands, in the order they ran.
 */
public class CommandGroup extends MailCommandBase {

    private final Map<MailCommand<?, ?>, Object> commandResults = new LinkedHashMap<>();

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        synchronized (commandResults) {
            commandResults.put(command, result);
        }
        return result;
    }

    public Map<MailCommand<?, ?>, Object> getCommandResults() {
        synchronized (commandResults) {
            return new LinkedHashMap<>(commandResults);
        }
    }
}
