/*
 * Eagerly builds an AnalyticsServiceImpl around the application and, through ServiceSetup.setUp,
 * registers it in the app locator under AnalyticsService; the setUp override only delegates to the
 * base class.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.AnalyticsService;
import ru.pelraro.util.analytics.AnalyticsServiceImpl;

public class AnalyticsSetup extends ServiceSetup<AnalyticsService>{

    @Override
    public void setUp(MailApplication app) {
        super.setUp(app);
    }

    @Override
    public AnalyticsService createService(MailApplication app) {
        return createAnalytics(app);
    }

    public AnalyticsSetup() {
        super(AnalyticsService.class);
    }

    public AnalyticsService createAnalytics(MailApplication app) {
        return new AnalyticsServiceImpl(app);
    }
}
