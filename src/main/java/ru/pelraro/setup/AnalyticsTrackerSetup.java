/*
 * Builds the service that ServiceSetup keys by AnalyticsTracker.class: a tracker that sends
 * through a LocalAnalyticsSender, constructed with MailAppFactories.ANALYTICS_ENABLED.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailapp.MailAppFactories;
import ru.pelraro.util.analytics.LocalAnalyticsSender;

/**
 * Eager setup of the tracker that the application's events go to.
 */
class AnalyticsTrackerSetup extends ServiceSetup<AnalyticsTracker> {

    AnalyticsTrackerSetup() {
        super(AnalyticsTracker.class);
    }

    @Override
    public AnalyticsTracker createService(MailApplication app) {
        return new AnalyticsTracker(new LocalAnalyticsSender(), MailAppFactories.ANALYTICS_ENABLED);
    }
}
