/*
 * Looks the package up by name through the package manager: finding its info means it is
 * installed, and NameNotFoundException means it is not.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether Google Play services are installed on the device.
 */
public final class PlayServicesUtil {

    private PlayServicesUtil() {
    }

    public static boolean isAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
