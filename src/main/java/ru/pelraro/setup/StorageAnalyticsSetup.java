/*
 * On each setUp, schedules a StorageAnalyticsJob through the locator's JobRunner with JobParams
 * built without calling persisted or requireNetwork on the builder.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.storage.StorageAnalyticsJob;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobRunner;
import ru.pelraro.utils.Locator;

class StorageAnalyticsSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication app) {
        Locator.from(app).locate(JobRunner.class).schedule(new JobParams.Builder(new StorageAnalyticsJob())
                .build());
    }
}
