/*
 * Wraps an existing uncaught-exception handler. The returned handler first records a crash event
 * with the exception's class name and the thread's name, then passes the same thread and throwable
 * on to next when one is given.
 */
package ru.pelraro.util.analytics;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Reports uncaught exceptions as the event "App_Crash_Error" through the application's
 * {@link AnalyticsTracker}.
 */
public class AnalyticsServiceImpl implements AnalyticsService {

    private final Context context;

    public AnalyticsServiceImpl(Context context) {
        // The application context is kept because the handler may run long after any activity is
        // gone.
        this.context = context.getApplicationContext();
    }

    @Override
    public Thread.UncaughtExceptionHandler wrapExceptionHandler(final Thread.UncaughtExceptionHandler next) {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("exception", throwable.getClass().getName());
                params.put("thread", thread.getName());
                AnalyticsTracker.from(context).trackEvent("App_Crash_Error", params);
                // Without a next handler, the chain stops after the report.
                if (next != null) {
                    next.uncaughtException(thread, throwable);
                }
            }
        };
    }
}
