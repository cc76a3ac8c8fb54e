package net.hockeyapp.android;

import android.content.Context;

/**
 * Stands in for HockeyApp's crash manager (HockeySDK, under the name a release build gives it),
 * which this build does not have: it keeps the listener it is registered with and sends nothing.
 */
public final class b_2 {

    private static volatile CrashManagerListener listener;

    private b_2() {
    }

    public static void a(Context context, String appIdentifier, CrashManagerListener crashListener) {
        listener = crashListener;
    }
}
