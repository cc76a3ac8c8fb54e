package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Base of the settings screens; its static methods read and change the settings they keep.
 */
public abstract class BaseSettingsActivity extends PreferenceActivity {

    public static String getSignatureKey(String login) {
        return "prefs_key_signature_" + login;
    }

    /**
     * Drops the account's own signature.
     */
    public static void removeSignature(Context context, String login) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(getSignatureKey(login)).apply();
    }

    /**
     * Whether the current account shows its mail in threads.
     */
    public static boolean isThreadsMode(Context context) {
        return ThreadPreferenceActivity.isThreadsEnabled(context, CommonDataManager.from(context).getCurrentLogin());
    }
}
