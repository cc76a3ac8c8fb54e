package com.google.android.gms.tasks;

/**
 * Stands in for Google Play services' OnSuccessListener: told the result of a task that succeeded.
 */
public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
