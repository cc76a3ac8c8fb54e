package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceScreen;

import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * A settings screen with the preferences of each account of the app, in the order the accounts
 * are stored.
 */
public abstract class BaseAccountPreferenceActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getPreferenceTitle());
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        List<MailboxProfile> profiles = CommonDataManager.from(this).getAllProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            addAccountPreference(screen, profiles.get(i), i);
        }
        setPreferenceScreen(screen);
    }

    protected abstract String getPreferenceTitle();

    /**
     * Adds the account's preferences, if it has any, to the screen.
     */
    protected abstract void addAccountPreference(PreferenceScreen screen, MailboxProfile profile, int position);

    /**
     * An account's setting is on until the user turns it off.
     */
    protected static boolean getDefaultValue(Context context, String login) {
        return true;
    }
}
