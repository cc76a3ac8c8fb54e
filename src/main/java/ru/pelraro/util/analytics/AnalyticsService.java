package ru.pelraro.util.analytics;

import android.content.Context;

import ru.pelraro.utils.Locator;

/**
 * The application's analytics service: reports crashes.
 */
public interface AnalyticsService {

    /**
     * @return a handler that reports an uncaught exception, then hands it on to {@code next}
     */
    Thread.UncaughtExceptionHandler wrapExceptionHandler(Thread.UncaughtExceptionHandler next);

    static AnalyticsService from(Context context) {
        return Locator.from(context).locate(AnalyticsService.class);
    }
}
