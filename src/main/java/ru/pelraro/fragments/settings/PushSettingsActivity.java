/*
 * Runs the push notification settings screen, built from the push_preference XML. It keeps the
 * push filter summary in sync with a filter loader and handles the master push switch, the unread
 * badge on the app icon and the notification sound. Filter changes reach filtersLoader through the
 * data manager's observer, and the loader reports back through onFiltersLoaded. The observer and
 * the loader are attached in onStart and detached in onStop, so onCreate must build them first.
 * Sound choices go through SoundPreferenceListener, which previews one sound at a time and stops
 * it through handler after ten seconds; a custom file arrives through a permission request, a file
 * browser and onActivityResult.
 */
package ru.pelraro.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Toast;

import aol.mail.login.app.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.a_2;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsDisabled;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.filemanager.formats.AudioFormatChecker;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.logic.pushfilters.PushFilterEditor;
import ru.pelraro.push.PushAvailabilityChecker;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.FiltersLoadingController;
import ru.pelraro.util.FileNameHelper;
import ru.pelraro.util.push.NotificationSound;
import ru.pelraro.util.push.NotificationSound.Sound;
import ru.pelraro.util.push.ShowNotificationTask;

public class PushSettingsActivity extends PushBaseSettingsActivity implements Preference.OnPreferenceChangeListener, DetachableResultReceiver.ResultListener, OnFiltersLoadedListener.Subscriber {

    /**
     * Latest filter set, replaced on each onFiltersLoaded call; it feeds both the summary text and
     * the extra that opens the filter screen.
     */
    private FilterAccessor filterAccessor;

    public PushFilterChangedObserver filterObserver;
    private FiltersLoadingController filtersLoader;
    private Handler handler;
    /**
     * The one preview player that may still be playing; a new preview runs this first so two
     * sounds never overlap, and onDestroy runs it so the player is released.
     */
    private MediaPlayerStopRunnable stopPlayerRunnable;
    /**
     * A separate listener object because the activity's own onPreferenceChange already serves the
     * badge checkbox.
     */
    private final SoundPreferenceListener soundChangeListener = new SoundPreferenceListener();

    @Override
    @Analytics
    protected void onStart() {
        super.onStart();
        CommonDataManager dataManager = getDataManager();
        // Attaches the observer and subscribes the loader created in onCreate; onStop undoes both,
        // so filter change callbacks only reach a started activity.
        dataManager.addObserver(filterObserver);
        filtersLoader.subscribe();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(this instanceof AnalyticsDisabled)) {
            AnalyticsTracker.from(this).sendEvent("Settings_Notifications_View", params);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDataManager().removeObserver(filterObserver);
        filtersLoader.unsubscribe();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.push_preference);
        PreferenceScreen screen = (PreferenceScreen) findPreference("push");
        // The badge checkbox is removed from the nested "push" screen when the launcher gives no
        // badge support, so later lookups of its key return null.
        if (isBadgeSupported(this)) {
            bindCounterPreference();
        } else {
            hideCounterPreference(screen);
        }
        PushFilterEditor filterEditor = getDataManager().getPushFilterEditor();
        // Shows a summary from the filters already held by the editor right away, before the
        // asynchronous loader exists and can report newer ones.
        onFiltersLoaded(filterEditor.getAccessor());
        filtersLoader = new FiltersLoadingController(this, getDataManager());
        filterObserver = PushFilterChangedObserver.createGroupFiltersChangeObserver(filtersLoader);
        setupPushSwitch();
        bindSoundPreference();
        bindPreferenceClicks();
        // Created last; it is only used by sound previews, which need a user action after onCreate
        // returns.
        handler = new Handler();
    }

    @Override
    public void onFiltersLoaded(FilterAccessor filterAccessor) {
        this.filterAccessor = filterAccessor;
        updateFilterSummary();
    }

    @Override
    public void onFiltersLoadingFailed() {
        Toast.makeText(this, R.string.push_filters_loading_error, Toast.LENGTH_SHORT).show();
    }


    public void hideCounterPreference(PreferenceScreen screen) {
        screen.removePreference(findPreference("enable_counter_on_app_icon"));
    }

    private void bindCounterPreference() {
        CheckBoxPreference counterPreference = (CheckBoxPreference) findPreference("enable_counter_on_app_icon");
        counterPreference.setOnPreferenceChangeListener(this);
    }

    /**
     * Returns the result of a_2.a, or false when that call throws ShortcutBadgeException, so
     * callers can check support without handling the exception.
     */
    public static boolean isBadgeSupported(Context context) {
        boolean result = false;
        try {
            result = a_2.a(context);
        } catch (ShortcutBadgeException ignore) {
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases a preview that is still playing, then drops its pending delayed run
        // so it cannot fire after the activity is gone.
        if(stopPlayerRunnable != null) {
            stopPlayerRunnable.run();
        }
        handler.removeCallbacks(stopPlayerRunnable);
    }

    protected void bindSoundPreference() {
        Preference sound = findPreference("push_sound");
        sound.setOnPreferenceChangeListener(soundChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The do-not-disturb summary is refreshed on each resume, and the nested screen is redrawn
        // when needsRefresh says so; then the "push" screen is enabled to match the current push
        // state.
        refreshPushState();
        setPushEnabled(isPushEnabled());
    }

    private void refreshPushState() {
        updateDontDisturbSummary();
        if(needsRefresh()){
            refreshPreference(findPreference("push"));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Do-not-disturb keys only change the summary text, while the two privacy keys re-render
        // notifications already shown so they hide or show subject and sender at once.
        switch (key){
            case "push_dont_disturb":
            case "push_border_from":
            case "push_border_to":
                updateDontDisturbSummary();
                break;
            case "push_privacy_subject":
            case "push_privacy_sender":
                ShowNotificationTask.refreshNotifications(this);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When push cannot be delivered or notifications are blocked, the switch is flipped back
        // to its previous state and super is not called, so the stored push state stays as it was.
        if(!PushAvailabilityChecker.isAvailable(getApplicationContext())){
            getPushSwitch().setChecked(!isChecked);
            showPushUnavailableDialog(this);
        } else if (!isNotificationAllowed()) {
            getPushSwitch().setChecked(!isChecked);
            showNotificationsDisabled(getApplicationContext());
        } else {
            // Enables the nested screen to match the switch, and sets the badge to the unread
            // count only when both the switch and the badge checkbox are on; otherwise it is
            // cleared to 0.
            findPreference("push").setEnabled(isChecked);
            if(isBadgeSupported(this)) {
                boolean counterChecked = ((CheckBoxPreference) findPreference("enable_counter_on_app_icon")).isChecked();
                updateBadgeCount(isChecked && counterChecked);
            }
            super.onCheckedChanged(buttonView, isChecked);
            onPushToggled(isChecked);
        }
    }

    private void updateFilterSummary() {
        Preference filterScreenPreference = getPreferenceScreen().findPreference("push_filtration_screen");
        filterScreenPreference.setSummary(getFilterSummary(filterAccessor.isEnabled(), this));
        // The intent is rebuilt on each filter load so opening the filter screen always passes the
        // latest accessor under the "filters" extra.
        Intent intent = new Intent(this, PushFilterSettingsActivity.class);
        intent.putExtra("filters", filterAccessor);
        filterScreenPreference.setIntent(intent);
    }

    private void updateDontDisturbSummary() {
        PreferenceScreen root = (PreferenceScreen) findPreference("push");
        Preference dontDisturbPreference = findPreference("push_dont_disturb");
        dontDisturbPreference.setSummary(getPushDisturbModeSummary(getPreferenceScreen().getSharedPreferences(), this));
        ((BaseAdapter) root.getRootAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onPushUnavailable() {
        setPushEnabled(false);
    }

    @Override
    protected void onPushAvailable() {
        setPushEnabled(isPushEnabled());
    }

    @Override
    protected void onPushRefresh() {
        setPushEnabled(isPushEnabled());
    }

    private void setPushEnabled(boolean enabled) {
        Preference push = findPreference("push");
        push.setEnabled(enabled);
    }

    /**
     * On Android M and later, check() throws PermissionException when write storage access is
     * missing; the picker then opens only after onRequestPermissionsResult reports a grant.
     * Earlier versions open it directly.
     */
    public void requestSoundFile()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<Permission> permissions = new ArrayList<>();
            permissions.add(Permission.WRITE_EXTERNAL_STORAGE);
            try {
                PermissionAccess permissionAccess = new PermissionAccess(this, permissions);
                permissionAccess.check();
                openSoundPicker();
            } catch (PermissionAccess.PermissionException pe) {
                requestPermissions(
                        Permission.permissionsToNames(this, permissions),
                        RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id());
            }
        } else {
            openSoundPicker();
        }
    }

    private void openSoundPicker() {
        Intent pickSoundIntent = new Intent(this, MailFileBrowserActivity.class);
        // Asks the browser for a single file rather than a folder, showing only directories and
        // audio files; the filter travels as an intent extra, which is why SoundFileFilter is
        // Serializable.
        pickSoundIntent.putExtra("extra_only_folder", false);
        pickSoundIntent.putExtra("extra_file_filter", new SoundFileFilter());
        pickSoundIntent.putExtra("EXT_SELECTION_COUNT", 1);
        startActivityForResult(pickSoundIntent, RequestCode.GET_SOUND_FILE.id());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the badge checkbox uses this listener; returning true lets every change be stored.
        if(preference.getKey().equals("enable_counter_on_app_icon")){
            updateBadgeCount((Boolean) newValue);
        }
        return true;
    }

    @Analytics
    public void updateBadgeCount(boolean isChecked) {
        CommonDataManager dataManager = CommonDataManager.from(getApplicationContext());
        try {
            a_2.a(this, isChecked ? dataManager.getTotalUnreadCount() : 0);
        } catch (ShortcutBadgeException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Enable", String.valueOf(isChecked));
        if (!(this instanceof AnalyticsDisabled)) {
            AnalyticsTracker.from(this).sendEvent("Settings_UnreadCounter_State", params);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the picker only for the single-permission request made by requestSoundFile, and
        // only when it was granted; a denial does nothing.
        if (permissions.length == 1 &&
                Permission.WRITE_EXTERNAL_STORAGE.getName().equals(permissions[0]) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openSoundPicker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Checks run in order: file exists, size is accepted, file can be played, then it is
        // stored; each failed check shows a toast and stops, and a false result from setSoundFile
        // leaves the preference unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.GET_SOUND_FILE.id()) {
            ArrayList<String> selectedFiles = data.getStringArrayListExtra("EXT_FILE_SET");

            if (!selectedFiles.isEmpty()) {
                final String rawSoundFilePath = selectedFiles.get(0);
                final File soundFile = new File(rawSoundFilePath);

                NotificationSound notificationSound = new NotificationSound();
                if (!notificationSound.verifySoundFile(soundFile)) {
                    Toast.makeText(this, R.string.push_sound_file_not_found, Toast.LENGTH_SHORT).show();
                } else if (!notificationSound.verifySoundSize(soundFile)) {
                    String unsupportedMsg = String.format(getString(R.string.push_sound_unsupported_size),
                            Integer.valueOf(1));
                    Toast.makeText(this, unsupportedMsg, Toast.LENGTH_SHORT).show();
                } else if (!notificationSound.verifyCanBePlayed(this, soundFile)) {
                    Toast.makeText(this, R.string.push_sound_file_not_found, Toast.LENGTH_SHORT).show();
                } else if (notificationSound.setSoundFile(this, soundFile)) {
                    NotificationSoundPreference listPreference = (NotificationSoundPreference) findPreference("push_sound");
                    // The listener is called directly so the stored file is previewed and, if it
                    // cannot be played, replaced with the default sound.
                    String rawFileVal = NotificationSound.Sound.FILE.toString();
                    listPreference.setValue(rawFileVal);
                    soundChangeListener.onPreferenceChange(listPreference, rawFileVal);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both privacy flags default to false when never set, so subject and sender are shown until
     * the user turns them on.
     */
    public static boolean isPrivacySubjectEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("push_privacy_subject", false);
    }

    public static boolean isPrivacySenderEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("push_privacy_sender", false);
    }

    public static void setPrivacySenderEnabled(Context context, boolean value){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("push_privacy_sender", value).apply();
    }

    public static void setPrivacySubjectEnabled(Context context, boolean value){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("push_privacy_subject", value).apply();
    }

    /**
     * Falls back to SILENT when no mode has been stored; a stored string that is not a
     * PushDisturbMode constant name makes valueOf throw IllegalArgumentException.
     */
    public static BaseSettingsActivity.PushDisturbMode getPushDisturbMode(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String stub = BaseSettingsActivity.PushDisturbMode.SILENT.toString();
        return BaseSettingsActivity.PushDisturbMode.valueOf(sharedPreferences.getString("prefs_key_push_disturb_mode", stub));
    }

    /**
     * Each click listener sends a Notifications_Action event naming the preference and returns
     * false, so the preference still runs its normal click handling. The privacy and badge entries
     * may be missing, such as the badge checkbox removed in onCreate, so they are null-checked.
     */
    private void bindPreferenceClicks() {
        Preference sound = findPreference("push_sound");
        sound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Analytics
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Action", "Sound");
                if (!(PushSettingsActivity.this instanceof AnalyticsDisabled)) {
                    AnalyticsTracker.from(PushSettingsActivity.this).sendEvent("Notifications_Action", params);
                }
                return false;
            }
        });

        Preference vibration = findPreference("push_vibration");
        vibration.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Analytics
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Action", "Vibration");
                if (!(PushSettingsActivity.this instanceof AnalyticsDisabled)) {
                    AnalyticsTracker.from(PushSettingsActivity.this).sendEvent("Notifications_Action", params);
                }
                return false;
            }
        });

        Preference filter = findPreference("push_filtration_screen");
        filter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Analytics
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Action", "Filter");
                if (!(PushSettingsActivity.this instanceof AnalyticsDisabled)) {
                    AnalyticsTracker.from(PushSettingsActivity.this).sendEvent("Notifications_Action", params);
                }
                return false;
            }
        });

        Preference privacySender = findPreference("push_privacy_sender");
        if(privacySender != null) {
            privacySender.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Analytics
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("Action", "PrivacySender");
                    if (!(PushSettingsActivity.this instanceof AnalyticsDisabled)) {
                        AnalyticsTracker.from(PushSettingsActivity.this).sendEvent("Notifications_Action", params);
                    }
                    return false;
                }
            });
        }

        Preference privacySubject = findPreference("push_privacy_subject");
        if(privacySubject != null) {
            privacySubject.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Analytics
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("Action", "PrivacySubject");
                    if (!(PushSettingsActivity.this instanceof AnalyticsDisabled)) {
                        AnalyticsTracker.from(PushSettingsActivity.this).sendEvent("Notifications_Action", params);
                    }
                    return false;
                }
            });
        }

        Preference badgeCount = findPreference("enable_counter_on_app_icon");
        if(badgeCount != null) {
            badgeCount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Analytics
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("Action", "BadgeCount");
                    if (!(PushSettingsActivity.this instanceof AnalyticsDisabled)) {
                        AnalyticsTracker.from(PushSettingsActivity.this).sendEvent("Notifications_Action", params);
                    }
                    return false;
                }
            });
        }
    }

    protected CommonDataManager getDataManager() {
        return ((MailApplication) getApplicationContext()).getDataManager();
    }

    private static class SoundFileFilter implements FileFilter, Serializable {

        @Override
        public boolean accept(File file) {
            String ext;
            ext = FileNameHelper.getExtension(file.getName());
            // Directories are accepted so the user can move through folders; other files must have
            // an audio extension.
            return file.isDirectory() || AudioFormatChecker.isAudioExtension(ext);
        }
    }

    /**
     * Stops a player that is still playing and releases it, so running it twice does nothing
     * more.
     */
    private static class MediaPlayerStopRunnable implements Runnable {

        private MediaPlayer mPlayer;

        private MediaPlayerStopRunnable(MediaPlayer player) {
            mPlayer = player;
        }

        @Override
        public void run() {
            if(mPlayer != null) {
                if(mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * Previews the chosen sound and stores the value itself, returning false so the framework does
     * not store newValue; this lets a FILE choice that cannot be played be replaced with the
     * default sound.
     */
    private class SoundPreferenceListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = (String) newValue;
            Sound sound = Sound.valueOf(key);
            // A FILE choice is played from its URI; if no player can be made, a toast is shown and
            // the default sound is previewed and stored instead. EMPTY plays nothing.
            if(sound == Sound.FILE) {
                NotificationSound notificationSound = new NotificationSound();
                boolean playbackSuccess = playSoundWithTimeout(sound);
                if(!playbackSuccess) {
                    Toast.makeText(PushSettingsActivity.this, R.string.push_sound_file_not_found, Toast.LENGTH_SHORT).show();
                    sound = notificationSound.getDefaultSound(PushSettingsActivity.this);
                    playPreviewSound(sound);
                }
            } else if(sound != Sound.EMPTY) {
                playPreviewSound(sound);
            }

            NotificationSoundPreference listPreference = (NotificationSoundPreference) findPreference("push_sound");
            listPreference.setValue(sound.toString());

            return false;
        }

        /**
         * Plays a raw resource sound on the ring stream. An IOException is ignored, but any player
         * that was created still replaces the current preview and is released after 10000 ms.
         */
        private void playPreviewSound(Sound currentSound) {
            MediaPlayer player = null;
            try {
                player = MediaPlayer.create(PushSettingsActivity.this, Sound.values()[0].getRawId());
                Resources res = getResources();
                player.reset();
                AssetFileDescriptor file = res.openRawResourceFd(currentSound.getRawId());
                if (file != null) {
                    try {
                        player.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                                file.getLength());
                    } finally {
                        file.close();
                    }
                    player.setAudioStreamType(AudioManager.STREAM_RING);
                    player.prepare();
                    player.start();
                }
            } catch (IOException ignored) {
            }
            if (player != null) {
                if (stopPlayerRunnable != null) {
                    stopPlayerRunnable.run();
                }
                stopPlayerRunnable = new MediaPlayerStopRunnable(player);
                handler.postDelayed(stopPlayerRunnable, 10000);
            }
        }

        /**
         * Returns false only when MediaPlayer.create gives no player for the sound's URI, which
         * the caller treats as a missing or unplayable file.
         */
        private boolean playSoundWithTimeout(Sound currentSound) {
            NotificationSound notificationSound = new NotificationSound();
            MediaPlayer player = MediaPlayer.create(PushSettingsActivity.this, notificationSound.getSoundUri(PushSettingsActivity.this, currentSound));
            boolean success;
            if(player != null) {
                player.start();
                success = true;
                // The earlier preview is stopped so only one plays at a time. Its runnable stays
                // posted, and when it fires it finds its own player already released.
                if(stopPlayerRunnable != null) {
                    stopPlayerRunnable.run();
                }
                stopPlayerRunnable = new MediaPlayerStopRunnable(player);
                // stop the preview after 10 seconds
                handler.postDelayed(stopPlayerRunnable, 10000);
            } else {
                success = false;
            }
            return success;
        }
    }
}
