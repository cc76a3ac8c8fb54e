package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs an ads command and takes its status as its own. When the command ends with an exception
 * (its answer could not be handled after the request) the status is
 * {@link MailCommandStatus.ADS_POST_EXECUTE_ERROR} with the message, so the caller can tell it
 * from a failed request.
 */
@LogConfig(logLevel = Level.D, logTag = "AdsCommandWrapper")
public class AdsCommandWrapper extends MailCommandBase {

    private static final Log log = Log.getLog(AdsCommandWrapper.class);

    private final MailCommand<?, ?> command;

    protected AdsCommandWrapper(MailCommand<?, ?> command) {
        this.command = command;
    }

    public static AdsCommandWrapper wrap(MailCommand<?, ?> command) {
        return new AdsCommandWrapper(command);
    }

    @Override
    protected Object onExecute(CommandContext context) {
        try {
            return onExecuteCommand(command, context);
        } catch (RuntimeException e) {
            log.e("Ads command failed after its request: " + command.getClass().getSimpleName(), e);
            return new MailCommandStatus.ADS_POST_EXECUTE_ERROR<>(e.getMessage());
        }
    }
}
