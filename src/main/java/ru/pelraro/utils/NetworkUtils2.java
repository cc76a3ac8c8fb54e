package ru.pelraro.utils;

import android.content.Context;

/**
 * Whether the device can reach the network now.
 */
public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.hasInternetConnection(context);
    }
}
