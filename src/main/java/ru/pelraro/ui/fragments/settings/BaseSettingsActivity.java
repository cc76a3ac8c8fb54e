package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.settings.pin.PinValidationHelper;
import ru.pelraro.uikit.toolbar.ToolbarController;

/**
 * Base of the settings screens; its static methods read and change the settings they keep.
 */
public abstract class BaseSettingsActivity extends PreferenceActivity {

    /**
     * How notifications come in the quiet hours: silently.
     */
    public enum PushDisturbMode {
        SILENT
    }

    private static final String KEY_UNDO_DELAY = "prefs_key_undo_delay";
    private static final long DEFAULT_UNDO_DELAY_MS = 4000L;
    private static final String KEY_ADS_ENABLED = "prefs_key_ads_enabled";
    private static final String KEY_HIDE_TOOLBAR_ON_SCROLL = "prefs_key_hide_toolbar_on_scroll";

    private PinValidationHelper pinValidationHelper;

    /**
     * The application's resources, which carry the configuration's overrides of strings and
     * images, as the screen's own do not.
     */
    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinValidationHelper = new PinValidationHelper(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pinValidationHelper.saveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!pinValidationHelper.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseMailActivity.onActivityResumed(this);
        // The PIN is checked on every resume, after the screen is registered as resumed.
        pinValidationHelper.verifyAccess();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseMailActivity.onActivityStopped(this);
    }

    private static String getSignatureKey(String login) {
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

    /**
     * How long, in milliseconds, an edit of mail can still be undone.
     */
    /**
     * Whether the mail view offers to add the sender to the contacts whatever the remote
     * configuration says (a setting for testing the offer; off unless set).
     */
    public static boolean isAddContactForced(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_key_add_contact_forced", false);
    }

    public static long getUndoDelay(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_UNDO_DELAY, DEFAULT_UNDO_DELAY_MS);
    }

    /**
     * Whether the user lets the app show ads (on unless turned off).
     */
    public static boolean isAdsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ADS_ENABLED, true);
    }

    /**
     * Whether the mailbox's toolbar hides as the list scrolls (it does unless turned off).
     */
    public static ToolbarController.Behavior getToolbarBehavior(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_HIDE_TOOLBAR_ON_SCROLL, true)
                ? ToolbarController.Behavior.HIDE_ON_SCROLL : ToolbarController.Behavior.STATIC;
    }
}
