package ru.pelraro.util;

import android.content.Context;

/**
 * Tells whether the installed version of the application is newer than the one that ran last.
 */
public interface TimeSource {

    /**
     * @return whether the application was upgraded since the upgrade actions last completed
     */
    boolean isUpgraded(Context context);

    /**
     * @return whether data kept from an earlier version (such as the configuration) must be
     *         loaded anew
     */
    boolean isUpdateRequired(Context context);
}
