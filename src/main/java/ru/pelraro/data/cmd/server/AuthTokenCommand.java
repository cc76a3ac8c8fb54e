package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.support.annotation.NonNull;

import java.io.IOException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.AuthInfo;
import ru.pelraro.network.NetworkCommandStatus;

/**
 * Gets the account's token of a type from the AccountManager (which asks the authenticator for a
 * new one when none is kept): OK with the token, NO_AUTH when there is none, AUTH_CANCELLED when
 * the user cancelled. A null token type means the API needs no token: OK with no token.
 */
public class AuthTokenCommand extends MailCommand<AuthTokenCommand.Params, CommandStatus<?>> {

    private final Context context;

    public AuthTokenCommand(Context context, Params params) {
        super(params);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("NETWORK");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        Params params = getParams();
        if (params.tokenType == null) {
            return new CommandStatus.OK<String>(null);
        }
        Account account = new Account(params.accountName, "aol.mail.login.app");
        try {
            String token = AccountManager.get(context).blockingGetAuthToken(account, params.tokenType, true);
            return token != null ? new CommandStatus.OK<>(token) : new NetworkCommandStatus.NO_AUTH(new AuthInfo(params.accountName));
        } catch (OperationCanceledException e) {
            return new NetworkCommandStatus.AUTH_CANCELLED();
        } catch (AuthenticatorException | IOException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

    public static class Params {

        private final String accountName;
        private final String tokenType;

        public Params(String accountName, String tokenType) {
            this.accountName = accountName;
            this.tokenType = tokenType;
        }
    }
}
