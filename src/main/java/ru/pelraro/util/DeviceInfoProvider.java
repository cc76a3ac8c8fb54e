/*
 * Wraps the application context to build a map of device and app details. Instances come from
 * from(), and getDeviceInfo combines the platform's Build fields with the package manager's
 * version name for this package.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes the device and the application for the server's requests.
 */
public class DeviceInfoProvider {

    private final Context context;

    private DeviceInfoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceInfoProvider from(Context context) {
        return new DeviceInfoProvider(context);
    }

    /**
     * @return the device's manufacturer and model, the Android version and the application's version
     */
    public Map<String, String> getDeviceInfo() {
        // LinkedHashMap keeps insertion order, so the map iterates manufacturer, model,
        // os_version, app_version.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("app_version", getVersionName());
        return info;
    }

    private String getVersionName() {
        try {
            // String.valueOf turns a null versionName into the text "null" rather than returning
            // null.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The version is empty when the package can't be found.
            return "";
        }
    }
}
