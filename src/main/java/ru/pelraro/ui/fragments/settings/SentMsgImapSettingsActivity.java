/*
 * Builds one preference category for each mailbox profile that supports saving sent messages over
 * IMAP, each holding a checkbox. Each checkbox is stored in the default shared preferences under a
 * key derived from the login. isSaveSentEnabled reads that same key and treats an unset value as
 * enabled. Each checkbox change sends an analytics event carrying the login's domain, which
 * KeyDomainResolver cuts from the preference key.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import aol.mail.login.app.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class SentMsgImapSettingsActivity extends BaseAccountPreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected String getPreferenceTitle() {
        return getString(R.string.save_sent_messages_imap_setting);
    }

    @Override
    protected void addAccountPreference(PreferenceScreen screen, MailboxProfile profile, int position) {
        // Profiles without the feature get no category at all, so the screen can end up empty.
        if (CommonDataManager.from(this).isFeatureSupportedForAccount(profile.getLogin(), ContactsCommand.SAVE_SENT_MESSAGES_IMAP, new Void[0])) {
            final PreferenceCategory category = new PreferenceCategory(this);
            // Only the first category added gets the layout without a top, since the screen is
            // still empty at that point.
            if (screen.getPreferenceCount() == 0) {
                category.setLayoutResource(R.layout.pref_category_without_top);
            }
            category.setTitle(profile.getLogin());
            screen.addPreference(category);

            final CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
            checkBoxPreference.setKey(getProfileKey(profile));
            checkBoxPreference.setDefaultValue(getDefaultValue(getApplicationContext(), profile.getLogin()));
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setTitle(getString(R.string.save_sent_messages_imap_setting));
            category.addPreference(checkBoxPreference);
        }
    }

    private static String getProfileKey(MailboxProfile mailboxProfile) {
        return getSaveSentKey(mailboxProfile.getLogin());
    }

    public static String getSaveSentKey(String login) {
        return "imap_save_sent_messages_" + login;
    }

    public static boolean isSaveSentEnabled(Context context, String login) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getSaveSentKey(login), true);
    }

    @Analytics
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        Map<String, String> data = new LinkedHashMap<>();
        final KeyDomainResolver resolver = new KeyDomainResolver();
        data.put("domain", String.valueOf(resolver.format(preference)));
        // isEnabled always returns false, so the event is sent whenever this activity is not an
        // AnalyticsContext; returning true lets the preference store the new value.
        boolean isDefaultEnabled = resolver.isEnabled();
        data.put("value", String.valueOf(newValue));
        if (!((Object) this instanceof AnalyticsContext)&&!isDefaultEnabled) {
           AnalyticsTracker.from(this).sendEvent("Settings_imap_sent_Event", data);
        }
        return true;
    }

    public static class KeyDomainResolver implements BannerAnalyticsParams<Preference> {
        @Override
        public String format(Preference v) {
            String key = v.getKey();
            String[] splitResult = key.split("@");
            if (splitResult.length != 2) {
                String msg = "splitResult : " + Arrays.toString(splitResult) + "; key : " + key;
                throw new IllegalArgumentException(msg);
            }
            return splitResult[splitResult.length - 1];
        }

        public boolean isEnabled() {
            return false;
        }

    }
}
