package ru.pelraro.util.analytics;

import android.content.Context;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Helpers of the app's analytics.
 */
public class AnalyticsUtils {

    /**
     * Drops the events the tracker recorded before the mailbox opened.
     */
    public static void clear(Context context) {
        AnalyticsTracker.from(context).clear();
    }
}
