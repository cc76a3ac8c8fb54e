package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The app's accounts in the system account store (type aol.mail.login.app) and the kinds of
 * sign-in an account was added with.
 */
public class Authenticator {

    public static AccountDataStore getAccountDataStore(Context context) {
        return new AccountDataStore(AccountManager.get(context.getApplicationContext()));
    }

    public static AccountDataStore from(Context context) {
        return getAccountDataStore(context);
    }

    public static AccountManagerWrapper getAccountManager(Context context) {
        return new AccountManagerWrapper(AccountManager.get(context.getApplicationContext()));
    }

    /**
     * Marks an account whose removal has begun, so that the cleanup is done again at the next
     * start if it did not finish.
     */
    public static void markDeleting(AccountDataStore store, Account account) {
        store.setUserData(account, "account_key_deleted", "account_value_deleted");
    }

    public static boolean isMarkedDeleting(AccountDataStore store, Account account) {
        return "account_value_deleted".equals(store.getUserData(account, "account_key_deleted"));
    }

    /**
     * How an account signs in; stored as the account's "type" user data.
     */
    public enum Type {
        DEFAULT, OAUTH, OUTLOOK_OAUTH, SMS, YAHOO_OAUTH, YANDEX_OAUTH;

        public static Type getDefaultType() {
            return DEFAULT;
        }
    }
}
