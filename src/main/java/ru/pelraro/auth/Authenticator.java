package ru.pelraro.auth;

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
