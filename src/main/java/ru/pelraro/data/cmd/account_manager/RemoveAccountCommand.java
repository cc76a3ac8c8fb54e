/*
 * Removes an account of the app's type by login and blocks until the account manager reports the
 * outcome. It runs on the executor named "IPC". Any exception during removal is logged and turned
 * into false, so the command always returns a Boolean.
 */
package ru.pelraro.data.cmd.account_manager;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Removes an account of the app from the system's account store and waits for it; the result
 * tells whether it was removed.
 */
@LogConfig(logLevel = Level.D, logTag = "RemoveAccountCommand")
public class RemoveAccountCommand extends MailCommand<RemoveAccountCommand.Params, Boolean> {

    private static final Log LOG = Log.getLog(RemoveAccountCommand.class);

    public RemoveAccountCommand(Params params) {
        super(params);
    }

    @Override
    protected Boolean onExecute(CommandContext context) {
        Params params = getParams();
        // The account is identified by login and the app's fixed account type, which must match
        // what the authenticator registered.
        Account account = new Account(params.login, "aol.mail.login.app");
        try {
            // With no callback or handler, getResult blocks this executor thread until removal
            // finishes and returns whether it succeeded.
            return Authenticator.getAccountManager(params.context).removeAccount(account, null, null).getResult();
        } catch (Exception e) {
            LOG.e("Unable to remove account " + params.login, e);
            // Canceled, failed and interrupted removals all end up as false.
            return Boolean.FALSE;
        }
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Chooses the executor named "IPC" to run the blocking wait.
        return context.getExecutor("IPC");
    }

    public static class Params {
        private final Context context;
        private final String login;

        public Params(Context context, String login) {
            // The application context is kept, so holding the parameters does not hold on to a
            // screen's context.
            this.context = context.getApplicationContext();
            this.login = login;
        }
    }
}
