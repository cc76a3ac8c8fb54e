/*
 * Builds a per-account screen with one "save sent messages" checkbox for each mailbox profile
 * whose login supports the SAVE_SENT_MESSAGES_SETTINGS feature, each under a category titled with
 * that login. Each checkbox is stored in default shared preferences under a key made of a fixed
 * prefix plus the login, which isSaveSentEnabled reads back. A change sends an analytics event
 * with the domain part of that key and the new value.
 */
package ru.pelraro.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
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
import ru.pelraro.analytics.AnalyticsDisabled;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class SentMsgImapSettingsActivity extends BaseAccountPreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.save_sent_messages_imap_setting);
    }

    @Override
    protected void addSaveSentPreference(PreferenceScreen root, MailboxProfile profile, int i) {
        CommonDataManager manager = CommonDataManager.from(this);
        boolean isImapSentForGroup = manager.isFeatureSupported(profile.getLogin(), MailFeature.SAVE_SENT_MESSAGES_SETTINGS);
        if(isImapSentForGroup) {
            PreferenceCategory category = new PreferenceCategory(this);
            // Only the first category added to an empty root gets the layout without top spacing;
            // profiles without the feature add nothing, so the first shown category may belong to
            // any profile.
            if (root.getPreferenceCount() == 0) {
                category.setLayoutResource(R.layout.pref_category_without_top);
            }
            category.setTitle(profile.getLogin());
            root.addPreference(category);
            CheckBoxPreference sentPreference = new CheckBoxPreference(this);
            sentPreference.setKey(getPreferenceKey(profile));
            sentPreference.setDefaultValue(getDefaultSaveSentValue(getApplicationContext(), profile.getLogin()));
            sentPreference.setOnPreferenceChangeListener(this);
            sentPreference.setTitle(getString(R.string.save_sent_messages_imap_setting));
            category.addPreference(sentPreference);
        }
    }

    private static String getPreferenceKey(MailboxProfile profile) {
        return buildPreferenceKey(profile.getLogin());
    }

    public static String buildPreferenceKey(String profileLogin) {
        return "imap_save_sent_messages_" + profileLogin;
    }

    /**
     * Defaults to true when the key was never written, such as for a login whose checkbox was
     * never shown.
     */
    public static boolean isSaveSentEnabled(Context context, String profileLogin){
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getBoolean(buildPreferenceKey(profileLogin), true);
    }

    @Override
    @Analytics
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final Map<String, String> data = new LinkedHashMap<>();
        EventDataBuilder builder = new EventDataBuilder();
        data.put("domain", String.valueOf(builder.extractDomain(preference)));
        boolean suppressed = builder.isAnalyticsSuppressed();
        data.put("value", String.valueOf(newValue));
        if (!(this instanceof AnalyticsDisabled) && !suppressed) {
            AnalyticsTracker.from(this).sendEvent("Settings_imap_sent_Event", data);
        }
        // Returning true lets the checkbox store the new value after the event is sent.
        return true;
    }

    public static class EventDataBuilder {

        public boolean isAnalyticsSuppressed() {
            return false;
        }

        public String extractDomain(Preference settingsPreference) {
            String key = settingsPreference.getKey();
            String delimiter = "@";
            String[] splitResult = key.split(delimiter);
            if (splitResult.length != 2) {
                throw new IllegalArgumentException("splitResult : " + Arrays.toString(splitResult) + "; key : " + key);
            }
            int lastElmentIdx = splitResult.length - 1;
            return splitResult[lastElmentIdx];
        }
    }
}
