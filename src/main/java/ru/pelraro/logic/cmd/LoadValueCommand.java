package ru.pelraro.logic.cmd;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Loads the name of the first mail account the device's account manager holds. The result is OK
 * with the name, or ERROR when there is no such account.
 */
public class LoadValueCommand extends MailCommand<Context, CommandStatus<?>> {

    public LoadValueCommand(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        Account[] accounts = AccountManager.get(getParams()).getAccountsByType("aol.mail.login.app");
        return accounts.length > 0 ? new CommandStatus.OK<>(accounts[0].name) : new CommandStatus.ERROR<>();
    }
}
