package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Result: the outcome of an API call, carrying its status.
 */
public interface Result {
    Status getStatus();
}
