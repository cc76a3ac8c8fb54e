package ru.pelraro.mailbox.cmd;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A composite command that keeps the result of each of its commands, in the order they ran.
 */
public class CommandGroup extends MailCommandBase {

    private final Map<MailCommand<?, ?>, Object> commandResults = new LinkedHashMap<>();
    private volatile CommandResultListener resultListener;

    /**
     * The listener is told each command's result as soon as that command has run.
     */
    public void setResultListener(CommandResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        synchronized (commandResults) {
            commandResults.put(command, result);
        }
        CommandResultListener listener = resultListener;
        if (listener != null) {
            listener.onResult(command, result);
        }
        return result;
    }

    public Map<MailCommand<?, ?>, Object> getCommandResults() {
        synchronized (commandResults) {
            return new LinkedHashMap<>(commandResults);
        }
    }
}
