package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The account store as the data manager and the account screens use it: the data kept with each
 * account, removing an account from the system and adding it again.
 */
public class AccountManagerWrapper extends AccountDataStore {

    private final AccountManager accountManager;

    public AccountManagerWrapper(AccountManager accountManager) {
        super(accountManager);
        this.accountManager = accountManager;
    }

    /**
     * Starts removing the account; the future (or the callback, on the handler's thread) tells
     * whether it was removed.
     */
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback,
            Handler handler) {
        return accountManager.removeAccount(account, callback, handler);
    }

    /**
     * Starts signing the account in again through the app's authenticator, with its name given.
     */
    public AccountManagerFuture<Bundle> addAccount(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        options.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        return accountManager.addAccount(account.type, authTokenType, null, options, activity, callback, handler);
    }
}
