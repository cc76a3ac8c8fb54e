/*
 * Decides whether message pictures may load from a mode name kept in shared preferences, and
 * relays changes of that preference to listeners. isAllowed reads the preference anew on each call
 * and maps it to a LoadingPolicyFactory constant; for WIFI_ONLY that constant checks the active
 * network. This object watches the preferences only while it has listeners: it registers with the
 * first one added and unregisters once the list is empty.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Image loading mode kept in the shared preferences: pictures load always, on Wi-Fi only or never.
 * Listeners learn when a change of the preference allows or blocks them.
 */
class ImageLoaderModeManagerImpl implements ImageLoaderModeManager, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the enum name of the mode; onSharedPreferenceChanged ignores every other key.
     */
    static final String PREF_KEY = "image_loading_policy";

    private final SharedPreferences preferences;
    private final Context context;
    private final List<ImagePolicyListener> listeners = new ArrayList<>();

    ImageLoaderModeManagerImpl(SharedPreferences preferences, Context context) {
        this.preferences = preferences;
        // Only the application context is kept, and it serves only to reach the connectivity
        // service.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isAllowed() {
        return LoadingPolicyFactory.from(preferences).isAllowed(context);
    }

    @Override
    public void addListener(ImagePolicyListener listener) {
        // Registration happens with the first listener added.
        if (listeners.isEmpty()) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
        // Adding the same listener twice keeps one entry, so it is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ImagePolicyListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!PREF_KEY.equals(key)) {
            return;
        }
        boolean allowed = isAllowed();
        // Iterates over a copy, so a listener may remove itself from onResume or onPause without
        // breaking the loop.
        for (ImagePolicyListener listener : new ArrayList<>(listeners)) {
            if (allowed) {
                listener.onResume();
            } else {
                listener.onPause();
            }
        }
    }

    /**
     * The modes the preference holds, by name.
     */
    enum LoadingPolicyFactory {
        ALWAYS,
        WIFI_ONLY,
        NEVER;

        static LoadingPolicyFactory from(SharedPreferences preferences) {
            // A missing preference reads as ALWAYS, and a stored name that matches no constant
            // also ends in ALWAYS below.
            String name = preferences.getString(PREF_KEY, ALWAYS.name());
            for (LoadingPolicyFactory policy : values()) {
                if (policy.name().equals(name)) {
                    return policy;
                }
            }
            return ALWAYS;
        }

        boolean isAllowed(Context context) {
            switch (this) {
                case NEVER:
                    return false;
                case WIFI_ONLY:
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                    // Allowed only with an active network that is connected and of Wi-Fi type; no
                    // connectivity service or no active network means blocked.
                    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
                default:
                    return true;
            }
        }
    }
}
