/*
 * Provides the ErrorReporter2 service, implemented by ErrorReporterImpl.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.AnalyticsService;
import ru.pelraro.util.reporter.ErrorReporter2;
import ru.pelraro.util.reporter.ErrorReporterImpl;
import ru.pelraro.util.sound.SoundService;

public class ReporterSetUp extends ServiceSetup<ErrorReporter2> {

    @Override
    public void setUp(MailApplication application) {
        // Delegates to ServiceSetup unchanged.
        super.setUp(application);
    }

    @Override
    public ErrorReporter2 createService(MailApplication application) {
        return createReporter(application);
    }

    public ReporterSetUp() {
        super(ErrorReporter2.class);
    }

    /**
     * AnalyticsService and SoundService are looked up through the application when the reporter is
     * created, and are passed in along with the application itself.
     */
    public ErrorReporter2 createReporter(MailApplication application) {
        return new ErrorReporterImpl(application, AnalyticsService.from(application), SoundService.from(application));
    }

}
