/*
 * When the configuration read at setUp has radar logs enabled, schedules a SendRadarLogsJob that
 * is persisted and requires a network connection. Later configuration changes are not observed
 * here.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.logic.sync.SendRadarLogsJob;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobRunner;
import ru.pelraro.utils.Locator;

public class RadarLogsSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication app) {
        if (ConfigurationLocator.from(app).getConfiguration().isRadarLogsEnabled()) {
            // The JobRunner comes from Locator.from(com.facebook.e.f()) rather than from app.
            Locator.from(com.facebook.e.f()).locate(JobRunner.class).schedule(new JobParams.Builder(new SendRadarLogsJob())
                    .persisted()
                    .requireNetwork()
                    .build());
        }
    }

}
