/*
 * Runs an AdvertisingSyncCommand on the application context and returns 0 whatever the command
 * does, so the base class always passes false on for this job.
 */
package ru.pelraro.sync;

import com.firebase.jobdispatcher.m;

import ru.pelraro.mailbox.cmd.AdvertisingSyncCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AdvertisingSyncTaskService")
public class AdvertisingSyncTaskService extends AbstractJobService {

    @Override
    protected int runJob(m params) {
        AdvertisingSyncCommand mAdvertisingSyncCommand = new AdvertisingSyncCommand(getApplicationContext());
        mAdvertisingSyncCommand.execute();
        return 0;
    }
}
