/*
 * At startup, schedules a SyncCancelledTransactionsJob through the JobRunner found in the Locator.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.SyncCancelledTransactionsJob;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobRunner;
import ru.pelraro.utils.Locator;

public class SyncJobSetUp implements SetUpStep {
    @Override
    public void setUp(MailApplication mailApplication) {
        // The job requires network, uses backoff and is persisted. The Locator comes from
        // com.facebook.e.f(), not from the mailApplication parameter.
        Locator.from(com.facebook.e.f())
                .locate(JobRunner.class)
                .schedule(new JobParams.Builder(new SyncCancelledTransactionsJob())
                        .requireNetwork()
                        .withBackoff()
                        .persisted()
                        .build());
    }
}
