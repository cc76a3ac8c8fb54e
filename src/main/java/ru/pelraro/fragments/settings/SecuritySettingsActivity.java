/*
 * Opens the security settings screen by putting SecuritySettingsFragment in the fragment container
 * of the security_settings layout. It sends a Security_View analytics event on creation unless the
 * activity implements AnalyticsDisabled.
 */
package ru.pelraro.fragments.settings;

import android.os.Bundle;

import aol.mail.login.app.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsDisabled;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.settings.SecuritySettingsFragment;

public class SecuritySettingsActivity extends BaseMailActivity {

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_settings);
        addFragment(R.id.fragment_container, new SecuritySettingsFragment());
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(this instanceof AnalyticsDisabled)) {
            AnalyticsTracker.from(this).sendEvent("Security_View", params);
        }
    }
}
