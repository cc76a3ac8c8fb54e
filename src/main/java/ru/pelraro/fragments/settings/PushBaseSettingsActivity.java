package ru.pelraro.fragments.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.push.PushAvailabilityChecker;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;

/**
 * Base of the notification settings screen: the switch at the top turns new-mail notifications on
 * and off (the setting is kept); the screen is told whether notifications can come at all when it
 * shows, and it reads and changes the notification settings it keeps.
 */
public abstract class PushBaseSettingsActivity extends BaseSettingsActivity implements CompoundButton.OnCheckedChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener, DetachableResultReceiver.ResultListener {

    private static final String KEY_PUSH_ENABLED = "prefs_key_push_enabled";

    private Switch pushSwitch;

    /**
     * Whether the user has new-mail notifications on (they are unless turned off).
     */
    public static boolean isPushEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PUSH_ENABLED, true);
    }

    public static String getFilterSummary(boolean enabled, Context context) {
        return context.getString(enabled ? R.string.push_filters_on : R.string.push_filters_off);
    }

    /**
     * The quiet hours, when notifications come without sound, or "off".
     */
    public static String getPushDisturbModeSummary(SharedPreferences preferences, Context context) {
        if (!preferences.getBoolean("push_dont_disturb", false)) {
            return context.getString(R.string.push_dont_disturb_off);
        }
        return context.getString(R.string.push_dont_disturb_summary, preferences.getString("push_border_from", "23:00"),
                preferences.getString("push_border_to", "08:00"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.push_settings);
    }

    /**
     * Puts the switch at the top of the screen, showing the kept setting.
     */
    protected void setupPushSwitch() {
        pushSwitch = new Switch(this);
        pushSwitch.setText(R.string.push_notifications);
        pushSwitch.setChecked(isPushEnabled());
        pushSwitch.setOnCheckedChangeListener(this);
        getListView().addHeaderView(pushSwitch);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        if (PushAvailabilityChecker.isAvailable(getApplicationContext())) {
            onPushAvailable();
        } else {
            onPushUnavailable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    protected Switch getPushSwitch() {
        return pushSwitch;
    }

    protected boolean isPushEnabled() {
        return isPushEnabled(this);
    }

    /**
     * The switch is kept as the setting.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(KEY_PUSH_ENABLED, isChecked).apply();
    }

    protected void onPushToggled(boolean enabled) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Push");
        params.put("Enable", String.valueOf(enabled));
        AnalyticsTracker.from(this).sendEvent("Notifications_Action", params);
    }

    /**
     * The setting was changed elsewhere while the screen was away: the switch shows another state.
     */
    protected boolean needsRefresh() {
        return pushSwitch.isChecked() != isPushEnabled();
    }

    /**
     * Shows the kept setting on the switch and draws the preference's screen again.
     */
    protected void refreshPreference(Preference preference) {
        pushSwitch.setOnCheckedChangeListener(null);
        pushSwitch.setChecked(isPushEnabled());
        pushSwitch.setOnCheckedChangeListener(this);
        if (preference instanceof PreferenceScreen) {
            ((BaseAdapter) ((PreferenceScreen) preference).getRootAdapter()).notifyDataSetChanged();
        }
    }

    protected boolean isNotificationAllowed() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    protected void showPushUnavailableDialog(Context context) {
        new AlertDialog.Builder(context).setMessage(R.string.push_unavailable).setPositiveButton(android.R.string.ok, null).show();
    }

    protected void showNotificationsDisabled(Context context) {
        Toast.makeText(context, R.string.push_notifications_blocked, Toast.LENGTH_LONG).show();
    }

    /**
     * A result of the push service's registration: the screen shows the state again.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        onPushRefresh();
    }

    protected abstract void onPushUnavailable();

    protected abstract void onPushAvailable();

    protected abstract void onPushRefresh();
}
