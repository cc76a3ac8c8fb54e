package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Handler;

/**
 * The account store as the data manager uses it: the data kept with each account, and removing an
 * account from the system.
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
}
