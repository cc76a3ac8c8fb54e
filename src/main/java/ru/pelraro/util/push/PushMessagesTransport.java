package ru.pelraro.util.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The device's link to the push service: it keeps the push token the service gave and tells its
 * listeners of the service's availability, of a token given or dropped, and of each push message.
 * No push service (Firebase Cloud Messaging) is part of this build, so the service is reported
 * unavailable and no token arrives unless one is handed in.
 */
@LogConfig(logLevel = Level.D, logTag = "PushMessagesTransport")
public class PushMessagesTransport {

    private static final Log LOG = Log.getLog(PushMessagesTransport.class);
    private static final String PREFS = "push_transport";
    private static final String KEY_TOKEN = "push_token";

    private final Context context;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public PushMessagesTransport(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean isAvailable() {
        return false;
    }

    /**
     * Tells the listeners whether the push service can be used and, when a token is kept, that
     * the device is registered with it.
     */
    public void update() {
        boolean available = isAvailable();
        for (Listener listener : listeners) {
            listener.onAvailabilityChanged(available);
        }
        String token = prefs().getString(KEY_TOKEN, null);
        if (token != null) {
            notifyRegistered(token);
        }
    }

    public void onTokenReceived(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
        notifyRegistered(token);
    }

    public void unregister() {
        LOG.d("Unregistering from push");
        prefs().edit().remove(KEY_TOKEN).apply();
        for (Listener listener : listeners) {
            listener.onUnregistered();
        }
    }

    public void onMessageReceived(Bundle data) {
        for (Listener listener : listeners) {
            listener.onMessage(data);
        }
    }

    private void notifyRegistered(String token) {
        for (Listener listener : listeners) {
            listener.onRegistered(token);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public interface Listener {

        default void onAvailabilityChanged(boolean available) {
        }

        default void onRegistered(String token) {
        }

        default void onUnregistered() {
        }

        default void onMessage(Bundle data) {
        }
    }
}
