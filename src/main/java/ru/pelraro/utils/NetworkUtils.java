/*
 * Answers come from the connectivity service and the package manager. Each method reads fresh
 * state on every call and keeps nothing.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network, and the store apps installed.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return whether a network is connected
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return isInstalled(context, "com.android.vending");
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return isInstalled(context, "com.google.android.gms");
    }

    /**
     * A package counts as installed when the package manager knows it; the not-found exception
     * means false, and flags 0 ask for no extra details.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
