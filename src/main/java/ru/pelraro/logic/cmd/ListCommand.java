package ru.pelraro.logic.cmd;

import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Looks through a loaded list for items changed here and not yet sent to the server (mails with
 * local changes); the answer is whether there is one.
 */
public class ListCommand extends MailCommand<List<?>, Boolean> {

    public ListCommand(List<?> items) {
        super(items);
    }

    @Override
    protected Boolean onExecute(CommandContext context) {
        for (Object item : getParams()) {
            if (item instanceof MailMessage && ((MailMessage) item).getLocalChangesBitmask() != 0) {
                return true;
            }
        }
        return false;
    }
}
