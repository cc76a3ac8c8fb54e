package ru.pelraro.data.cmd.database;

import android.content.Context;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * Formats the body of a stored mail content for display and stores the formatted body, then
 * selects the content again. The result is OK with the content as stored now, or ERROR with the
 * failed database result.
 */
public class FormatMailContentCommand extends MailCommandBase {

    private final Context context;
    private final String login;

    public FormatMailContentCommand(Context context, MailMessageContent content, String login) {
        this.context = context;
        this.login = login;
        addCommand(new FormatAndUpdateMailMessageBodyColumnCommand(context, content));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext commandContext) {
        T result = super.onExecuteCommand(command, commandContext);
        if (!DatabaseCommand.statusOK(result)) {
            setResult(new CommandStatus.ERROR<>(result));
        } else if (command instanceof FormatAndUpdateMailMessageBodyColumnCommand) {
            MailMessageContent content = ((FormatAndUpdateMailMessageBodyColumnCommand) command).getParams();
            addCommand(new SelectMailContent(context, new SelectMailContent.Params(content.getId(), login), content));
        } else {
            setResult(new CommandStatus.OK<>(((CommandResult.Result<?, ?>) result).getItem()));
        }
        return result;
    }
}
