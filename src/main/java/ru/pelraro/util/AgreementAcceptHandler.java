package ru.pelraro.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the user's acceptance of the changed licence agreement: the date it was accepted.
 */
public class AgreementAcceptHandler {

    private final Context context;

    public AgreementAcceptHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onAccept() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("privacy_policy_acceptance_date", System.currentTimeMillis()).apply();
    }
}
