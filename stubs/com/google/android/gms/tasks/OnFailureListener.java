package com.google.android.gms.tasks;

/**
 * Stands in for Google Play services' OnFailureListener: told why a task failed.
 */
public interface OnFailureListener {

    void onFailure(Exception e);
}
