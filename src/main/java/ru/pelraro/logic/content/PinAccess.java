package ru.pelraro.logic.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Passes unless a PIN code is set for the app and has not been entered since the app came to the
 * front (the process started, or the app came back after it was left).
 * The PIN is kept in the accounts' user data (see AccountManagerPinStorage).
 */
public class PinAccess {

    private static final String PIN_CODE_KEY = "mail_pin_code";
    /**
     * The application (the process) the right PIN was entered in; none once the app is left.
     */
    private static volatile Context enteredIn;

    private final Context context;

    public PinAccess(Context context) {
        this.context = context;
    }

    public void check() throws PinAccessException {
        if (enteredIn != context.getApplicationContext() && isPinSet()) {
            throw new PinAccessException();
        }
    }

    private boolean isPinSet() {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType("aol.mail.login.app")) {
            if (!TextUtils.isEmpty(accountManager.getUserData(account, PIN_CODE_KEY))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the user has entered the right PIN; the checks pass until the app is left.
     */
    public static void onPinEntered(Context context) {
        enteredIn = context.getApplicationContext();
    }

    /**
     * Called when the app is left (see BaseMailActivity.onActivityStopped): the PIN is asked again.
     */
    public static void onAppLeft() {
        enteredIn = null;
    }

    public static class PinAccessException extends AccessibilityException {
        private static final long serialVersionUID = 4031667829335310178L;

        public PinAccessException() {
            super("PIN code required");
        }
    }
}
