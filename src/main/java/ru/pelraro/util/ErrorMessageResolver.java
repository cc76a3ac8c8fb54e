package ru.pelraro.util;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * The text of a failed command's error, as its result status carries it.
 */
public class ErrorMessageResolver {

    /**
     * @return the status' text, or null when the result carries none
     */
    public String getMessage(MailCommand<?, ?> command) {
        Object result = command.getResult();
        if (result instanceof CommandStatus) {
            Object data = ((CommandStatus<?>) result).getData();
            if (data instanceof String) {
                return (String) data;
            }
        }
        return null;
    }
}
