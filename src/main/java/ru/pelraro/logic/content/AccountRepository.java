package ru.pelraro.logic.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.sql.SQLException;
import java.util.Map;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;

/**
 * The app's accounts: a signed-in account is added to the system's account store (type
 * aol.mail.login.app) with its password, its sign-in type and its tokens, and its profile to the
 * mail database, where the data manager finds the accounts.
 */
public class AccountRepository {

    public static final String ACCOUNT_TYPE = "aol.mail.login.app";

    private final Context context;

    public AccountRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Adds the account, or when it is on the device already, gives it the new password; either
     * way it keeps the sign-in type and the tokens.
     */
    public Account addAccount(AuthorizeRequestCommand.AuthorizeResult result, Authenticator.Type type) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(result.getLogin(), ACCOUNT_TYPE);
        Bundle userData = new Bundle();
        userData.putString("type", type.toString());
        if (!accountManager.addAccountExplicitly(account, result.getPassword(), userData)) {
            accountManager.setPassword(account, result.getPassword());
            accountManager.setUserData(account, "type", type.toString());
        }
        for (Map.Entry<String, String> token : result.getTokens().entrySet()) {
            accountManager.setAuthToken(account, token.getKey(), token.getValue());
        }
        MailboxProfile profile = new MailboxProfile(result.getLogin(), result.getPassword());
        profile.setType(type);
        try {
            MailContentProvider.getAccountDao(context).createOrUpdate(profile);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot store the profile of " + result.getLogin(), e);
        }
        return account;
    }
}
