package com.google.android.gms.common;

/**
 * Stands in for Google Play services' GoogleApiAvailability: the version code of the Play services
 * client library the app is built with. This build has no Play services client library, so the
 * version is 0.
 */
public class GoogleApiAvailability {

    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 0;
}
