package ru.pelraro.logic.cmd;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Makes the screens reload what they show, e.g. after the configuration changed: the observers of
 * the app's content (folders, mails, accounts, ...) are told that it changed. The result is OK.
 */
public class ReloadCommand extends MailCommand<Uri, CommandStatus<?>> {

    private final Context context;

    public ReloadCommand(Context context) {
        super(Uri.parse("content://" + context.getPackageName() + ".content"));
        this.context = context.getApplicationContext();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        context.getContentResolver().notifyChange(getParams(), null);
        return new CommandStatus.OK<>();
    }
}
