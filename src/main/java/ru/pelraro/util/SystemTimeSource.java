package ru.pelraro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Compares the version code of the installed package with the one stored (preference
 * "app_version") when the upgrade actions last completed.
 */
public class SystemTimeSource implements TimeSource {

    @Override
    public boolean isUpgraded(Context context) {
        long stored = PreferenceManager.getDefaultSharedPreferences(context).getLong("app_version", 0L);
        return stored < getVersionCode(context);
    }

    @Override
    public boolean isUpdateRequired(Context context) {
        return isUpgraded(context);
    }

    private static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
