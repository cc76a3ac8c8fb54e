package ru.pelraro.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import ru.pelraro.sync.PollLocalPushesService;

/**
 * Whether new mail can be notified on this device: through the push service (it needs Google Play
 * services) or, without it, by polling the server for new mail (the local push poll service).
 */
public class PushAvailabilityChecker {

    public static boolean isAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                packageManager.getServiceInfo(new ComponentName(context, PollLocalPushesService.class), 0);
                return true;
            } catch (PackageManager.NameNotFoundException noPoll) {
                return false;
            }
        }
    }
}
