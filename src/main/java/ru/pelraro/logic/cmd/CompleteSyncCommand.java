package ru.pelraro.logic.cmd;

import android.content.Context;
import android.webkit.CookieManager;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Removes the cookies of the web views and completes the cookie sync, so the stored cookies are
 * gone too. The result is OK.
 */
public class CompleteSyncCommand extends MailCommand<Context, CommandStatus<?>> {

    public CompleteSyncCommand(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.flush();
        return new CommandStatus.OK<>();
    }
}
