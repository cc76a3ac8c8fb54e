package ru.pelraro.logic.cmd;

import ru.pelraro.logic.cmd.attachments.CopyAttachmentCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * Runs a file copy and takes its status as its own. A copy that did not end OK leaves no partial
 * file behind.
 */
public class CopyFileFlow extends MailCommandBase {

    public CopyFileFlow(CopyAttachmentCommand copyCommand) {
        addCommand(copyCommand);
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof CopyAttachmentCommand) {
            if (!(result instanceof CommandStatus.OK)) {
                ((CopyAttachmentCommand) command).getParams().getDestination().delete();
            }
            setResult(result);
        }
        return result;
    }
}
