package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * A command made of commands on one mailbox. The result of the whole is the result of the last
 * command run of the given result classes, unless a subclass sets another one after it.
 */
public class AccountCommandBase extends MailCommandBase {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final Class<?>[] resultClasses;

    public AccountCommandBase(Context context, MailboxContext mailboxContext, Class<?>... resultClasses) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.resultClasses = resultClasses;
    }

    public Context getContext() {
        return context;
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        for (Class<?> resultClass : resultClasses) {
            if (resultClass.isInstance(command)) {
                setResult(result);
            }
        }
        return result;
    }
}
