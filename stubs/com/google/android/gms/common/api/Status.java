package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Status: a status code of an API call, which is its own
 * result.
 */
public final class Status implements Result {

    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + '}';
    }
}
