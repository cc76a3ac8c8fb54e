/*
 * Ensures a device identifier exists in the default preferences under "udid_pref", creating it
 * once.
 */
package ru.pelraro.setup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.RandomStrings;

class UdidSetup implements SetUpStep {
    @Override
    public void setUp(MailApplication app) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String key = preferences.getString("udid_pref", "");
        // A missing key reads as "", so both absent and empty values get a fresh
        // RandomStrings.generate(32) result. A non-empty value is kept across launches, and apply
        // writes a new one asynchronously.
        if(TextUtils.isEmpty(key)) {
            String newUdid = RandomStrings.generate(32);
            preferences.edit().putString("udid_pref", newUdid).apply();
        }
    }
}
