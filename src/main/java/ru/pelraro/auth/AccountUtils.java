package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Small helpers of the sign-in screens: carrying extras over into arguments, and the app's
 * accounts.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    /**
     * Copies the value of the key when the source holds it; a null source copies nothing.
     */
    public static void copyString(Bundle to, Bundle from, String key) {
        if (from != null && from.containsKey(key)) {
            to.putString(key, from.getString(key));
        }
    }

    public static void copyBoolean(Bundle to, Bundle from, String key) {
        if (from != null && from.containsKey(key)) {
            to.putBoolean(key, from.getBoolean(key));
        }
    }

    public static void copyParcelable(Bundle to, Bundle from, String key) {
        if (from != null && from.containsKey(key)) {
            to.putParcelable(key, from.getParcelable(key));
        }
    }

    /**
     * Whether the context belongs to the app of the package.
     */
    public static boolean isCurrentApp(Context context, String packageName) {
        return context.getPackageName().equals(packageName);
    }

    /**
     * The name of the first account of the type on the device, or null when there is none.
     */
    public static String getAccountName(Context context, String accountType) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(accountType);
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
