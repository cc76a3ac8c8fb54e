package ru.pelraro.logic.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Passes unless a PIN code is set for the app and has not been entered since the process started.
 * The PIN is kept in the accounts' user data (see AccountManagerPinStorage).
 */
public class PinAccess {

    private static final String PIN_CODE_KEY = "mail_pin_code";
    /**
     * The application (the process) the right PIN was entered in.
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
     * Called when the user has entered the right PIN; the checks pass for the rest of the process.
     */
    public static void onPinEntered(Context context) {
        enteredIn = context.getApplicationContext();
    }

    public static class PinAccessException extends AccessibilityException {
        private static final long serialVersionUID = 4031667829335310178L;

        public PinAccessException() {
            super("PIN code required");
        }
    }
}
