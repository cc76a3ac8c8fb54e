/*
 * Replaces the default uncaught-exception handler with a wrapped chain.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.AnalyticsService;
import ru.pelraro.util.log.Log;

public class CrashHandlerSetUp implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        // The current default handler is read first and passed into Log's handler, which
        // AnalyticsService then wraps.
        Thread.setDefaultUncaughtExceptionHandler(AnalyticsService.from(application)
                .wrapExceptionHandler(Log.createUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler())));
    }
}
