package ru.pelraro.util.scheduling;

import android.content.Context;

/**
 * Background work run by {@link JobRunner}.
 */
public interface Job {

    /**
     * Runs on the runner's thread.
     *
     * @return true when done, false when the job should run again later
     */
    boolean run(Context context) throws Exception;
}
