/*
 * A thin layer over the platform AccountManager: each method forwards its arguments unchanged to
 * the AccountManager call of the same name and returns its result. AccountManagerWrapper extends
 * it with removing and re-adding accounts.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;

/**
 * The app's accounts and the data kept with each of them, in the system's account store.
 */
public class AccountDataStore {

    /**
     * Held for the object's lifetime; every call goes through this one instance.
     */
    private final AccountManager accountManager;

    public AccountDataStore(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public Account[] getAccountsByType(String type) {
        return accountManager.getAccountsByType(type);
    }

    public String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    public void setUserData(Account account, String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    public void setPassword(Account account, String password) {
        accountManager.setPassword(account, password);
    }

    public void setAuthToken(Account account, String authTokenType, String authToken) {
        accountManager.setAuthToken(account, authTokenType, authToken);
    }
}
