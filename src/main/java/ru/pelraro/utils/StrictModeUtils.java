package ru.pelraro.utils;

import android.os.Build;

/**
 * How StrictMode treats violations: in production mode they are logged (and, where the platform
 * offers listeners, handed to one) instead of killing the process.
 */
public final class StrictModeUtils {

    private StrictModeUtils() {
    }

    public static boolean isProductionMode() {
        return true;
    }

    /**
     * Violation listeners exist from API level P.
     */
    public static boolean isViolationListenerEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
