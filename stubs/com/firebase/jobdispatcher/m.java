package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stands in for Firebase JobDispatcher's JobParameters (release-build name {@code m}): what a job
 * service is handed to run one job.
 */
public interface m {

    /** The job's extras (getExtras). */
    Bundle b();

    /** How a failed job is retried (getRetryStrategy). */
    p c();

    /** Whether the job recurs on its own (isRecurring). */
    boolean h();

    /** The class name of the job service that runs the job (getService). */
    String i();
}
