/*
 * Carries the GET query of the Omicron configuration request: the segment list joined into one
 * text, a behaviour name and the app's version name. Default.from fills the version from the
 * installed package, and RbParams reuses getAppVersion the same way.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * What the segment (Omicron) configuration is asked with: the segments the app is in, the
 * behaviour it follows and the app's version.
 */
public class OmicronParams {

    @Param(method = HttpMethod.GET, name = "segments")
    private final String segments;
    @Param(method = HttpMethod.GET, name = "behavior")
    private final String behaviorName;
    @Param(method = HttpMethod.GET, name = "app_version")
    private final String appVersion;

    public OmicronParams(List<String> segments, String behaviorName, String appVersion) {
        // Segments are comma-joined, so the list a, b is sent as a,b.
        this.segments = TextUtils.join(",", segments);
        this.behaviorName = behaviorName;
        this.appVersion = appVersion;
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this app, the version is null rather than an
            // exception.
            return null;
        }
    }

    public static class Default {

        public static OmicronParams from(Context context, List<String> segments, String behaviorName) {
            return new OmicronParams(segments, behaviorName, getAppVersion(context));
        }
    }
}
