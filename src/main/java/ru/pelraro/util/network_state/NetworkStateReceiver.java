/*
 * Maps the active network to NONE, WIFI, MOBILE or OTHER on each broadcast. It calls
 * onNetworkStateChanged only when that state differs from the last one seen, starting from the
 * state at construction.
 */
package ru.pelraro.util.network_state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives the connectivity broadcasts and tells {@link #onNetworkStateChanged} the network state
 * each time it differs from the one before.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetworkState {
        NONE,
        WIFI,
        MOBILE,
        OTHER
    }

    private NetworkState lastState;

    public NetworkStateReceiver(Context context) {
        // Seeding from the current state means a broadcast that finds nothing changed since
        // construction is not reported.
        lastState = getNetworkState(context, getNetworkInfo(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkState state = getNetworkState(context, getNetworkInfo(context));
        if (state != lastState) {
            lastState = state;
            onNetworkStateChanged(state);
        }
    }

    protected abstract void onNetworkStateChanged(NetworkState networkState);

    protected NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give null, which
        // getNetworkState treats as NONE.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    protected NetworkState getNetworkState(Context context, NetworkInfo info) {
        // A network that exists but is not connected also counts as NONE. Any other connected
        // type, neither Wi-Fi nor mobile, is OTHER.
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkState.MOBILE;
            default:
                return NetworkState.OTHER;
        }
    }
}
