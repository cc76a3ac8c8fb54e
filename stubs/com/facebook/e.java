package com.facebook;

import android.content.Context;

/**
 * Stands in for the Facebook SDK's entry class (FacebookSdk, under its release-build name
 * {@code e}): keeps the application context the SDK was initialized with.
 */
public final class e {

    private static volatile Context applicationContext;

    private e() {
    }

    /**
     * Initializes the SDK with the application's context (sdkInitialize).
     */
    public static void a(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The application context (getApplicationContext).
     */
    public static Context f() {
        return applicationContext;
    }
}
