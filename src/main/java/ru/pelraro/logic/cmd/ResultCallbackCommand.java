/*
 * Collects the results of commands run by a scheduler and stops the scheduler at the first failure
 * or cancellation. A CompletionCallback registered under MailCommand stores each CommandStatus
 * result. A non-OK status, a cancelled command, or a null non-status result stops further
 * execution.
 */
package ru.pelraro.logic.cmd;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

public class ResultCallbackCommand extends CommandCallbackManager {

    public ResultCallbackCommand() {
        Class<MailCommand> callbackClass = MailCommand.class;
        registerCallback(callbackClass, new CompletionCallback());
    }

    protected class CompletionCallback implements CommandCompletionListener {

        @Override
        public void onCommandComplete(CommandScheduler commandScheduler, MailCommand mailCommand, Object result) {
            if (result instanceof CommandStatus) {
                setResult(result);
                // Example: statuses OK, OK, ERROR leave ERROR as the result and stop the scheduler
                // after the third command.
                if (!(result instanceof CommandStatus.OK) || mailCommand.isCancelled()) {
                    commandScheduler.stop();
                }
            } else if(mailCommand.isCancelled() || result == null) {
                commandScheduler.stop();
            }
        }
    }
}
