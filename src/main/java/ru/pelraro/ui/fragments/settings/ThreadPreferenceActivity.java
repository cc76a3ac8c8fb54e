/*
 * Keeps one threads flag per login in the default shared preferences, shows it as a checkbox for
 * the current account, and lets the static methods read it. The checkbox and the readers use the
 * same key and the same default, so what the box shows is what the mail list uses.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import aol.mail.login.app.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * The threads setting of the current account: mail grouped in threads or one message a line.
 * Threads are on for an account that has never changed the setting.
 */
public class ThreadPreferenceActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        CheckBoxPreference threads = new CheckBoxPreference(this);
        threads.setKey(getThreadsKey(CommonDataManager.from(this).getCurrentLogin()));
        // This default must stay equal to the true passed to getBoolean in isThreadsEnabled, or an
        // account with no stored value would show one state and behave in the other.
        threads.setDefaultValue(true);
        threads.setTitle(R.string.threads_setting);
        screen.addPreference(threads);
        setPreferenceScreen(screen);
    }

    private static String getThreadsKey(String login) {
        // For the login "user" the key is "prefs_key_threads_enabled_user".
        return "prefs_key_threads_enabled_" + login;
    }

    public static boolean isThreadsEnabled(Context context, String login) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getThreadsKey(login), true);
    }

    public static boolean isThreadsEnabled(Context context, MailboxProfile profile) {
        return isThreadsEnabled(context, profile.getLogin());
    }

    /**
     * The setting of the current account.
     */
    public static boolean isThreadsEnabled(Context context) {
        return isThreadsEnabled(context, CommonDataManager.from(context).getCurrentLogin());
    }

    public static void setThreadsEnabled(Context context, String login, boolean enabled) {
        // apply() updates the in-memory preferences at once and writes to disk later.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(getThreadsKey(login), enabled).apply();
    }
}
