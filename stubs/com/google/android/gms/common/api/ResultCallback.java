package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' ResultCallback: receives the result of a pending call.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
