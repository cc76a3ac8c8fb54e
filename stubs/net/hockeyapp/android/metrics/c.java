package net.hockeyapp.android.metrics;

import android.app.Application;

/**
 * Stands in for HockeyApp's metrics manager (HockeySDK, under the name a release build gives it),
 * which this build does not have: no usage metrics are sent.
 */
public final class c {

    private c() {
    }

    public static void a(Application application, String appIdentifier) {
    }
}
