package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' PendingResult: a call whose result is handed to the callback
 * set on it. Here the result is known when the call is made.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
