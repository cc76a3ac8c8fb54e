package com.google.android.gms.common;

/**
 * Stands in for Google Play services' ConnectionResult: why a client could not connect. This
 * build has no Play services, so a connection always ends with SERVICE_MISSING.
 */
public final class ConnectionResult {

    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + '}';
    }
}
