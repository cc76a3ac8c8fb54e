/*
 * Builds the main settings list in code. Each entry is a preference that carries an intent to its
 * screen, and some carry the current login as an extra; a logout entry with its own click handler
 * comes last. Entries appear in the order they are added, so moving an addEntry call moves that
 * entry on screen. Logging out hands the current account to the data manager and closes this
 * screen without waiting for the answer.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import aol.mail.login.app.R;

import ru.pelraro.fragments.settings.PushSettingsActivity;
import ru.pelraro.fragments.settings.SecuritySettingsActivity;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.FilterActivity;
import ru.pelraro.ui.fragments.settings.pin.SetPinActivity;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.ui.settings.DeleteAccountActivity;
import ru.pelraro.ui.settings.FolderActionsActivity;
import ru.pelraro.ui.settings.SubscriptionActivity;
import ru.pelraro.ui.writemail.FeedbackActivity;
import ru.pelraro.ui.writemail.InviteFriendsActivity;

/**
 * The settings screen the drawer's settings button opens: one entry for each settings screen.
 */
public class SettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        // The login is read once here, so the entries that carry it keep pointing at the account
        // that was current when the screen was built.
        String login = CommonDataManager.from(this).getCurrentLogin();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        addEntry(screen, "threads", R.string.threads_setting, new Intent(this, ThreadPreferenceActivity.class));
        // The phone and delete-account screens get the login under "account_login", while the
        // filters screen gets it under "account_name"; each extra's key must match what its screen
        // reads.
        addEntry(screen, "phone", R.string.account_phone_settings,
                new Intent(this, AccountPhoneSettingsActivity.class).putExtra("account_login", login));
        addEntry(screen, "security", R.string.security, new Intent(this, SecuritySettingsActivity.class));
        addEntry(screen, "notifications", R.string.push_settings, new Intent(this, PushSettingsActivity.class));
        addEntry(screen, "filters", R.string.filters_settings,
                new Intent(this, FilterActivity.class).putExtra("account_name", login));
        addEntry(screen, "imap", R.string.save_sent_messages_imap_setting, new Intent(this, SentMsgImapSettingsActivity.class));
        addEntry(screen, "subscription", R.string.subscription, new Intent(this, SubscriptionActivity.class));
        addEntry(screen, "pin", R.string.pin_settings, new Intent(this, SetPinActivity.class));
        addEntry(screen, "feedback", R.string.settings_feedback, new Intent(this, FeedbackActivity.class));
        addEntry(screen, "invite", R.string.settings_invite_friends, new Intent(this, InviteFriendsActivity.class));
        // The folder action entries go in after the invite entry and before account deletion,
        // because FolderActionsActivity adds them straight to this screen at this point.
        FolderActionsActivity.addEntries(this, screen);
        addEntry(screen, "delete_account", R.string.delete_account,
                new Intent(this, DeleteAccountActivity.class).putExtra("account_login", login));
        Preference logout = new Preference(this);
        logout.setKey("logout");
        logout.setTitle(R.string.log_out);
        // Returning true marks the tap as handled, and this entry has no intent, so only logout()
        // runs.
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logout();
                return true;
            }
        });
        screen.addPreference(logout);
        setPreferenceScreen(screen);
    }

    /**
     * Logs the current account out: it goes from the device with its local data, and the app
     * restarts at the splash screen once no account is left.
     */
    private void logout() {
        // The application context is kept for the callback because finish() below ends this
        // activity without waiting for the logout to complete.
        final Context app = getApplicationContext();
        CommonDataManager.from(this).logoutCurrent(new DataManager.LogoutCallback() {
            @Override
            public void onLogout(MailboxProfile profile) {
                SplashScreenActivity.start(app, profile.getLogin());
            }
        });
        finish();
    }

    /**
     * With no click listener set, a tap on the entry makes the framework start its intent; the key
     * only names the entry.
     */
    private void addEntry(PreferenceScreen screen, String key, int titleId, Intent intent) {
        Preference entry = new Preference(this);
        entry.setKey(key);
        entry.setTitle(titleId);
        entry.setIntent(intent);
        screen.addPreference(entry);
    }

    /**
     * Whether the current account shows its mail in threads.
     */
    public static boolean isThreadsEnabled(Context context) {
        return ThreadPreferenceActivity.isThreadsEnabled(context);
    }
}
