package ru.pelraro.analytics;

import android.content.ContextWrapper;

/**
 * Stands in for the context of a detached screen. Code that reports events sends none for it.
 */
public class AnalyticsContext extends ContextWrapper {

    public AnalyticsContext() {
        super(null);
    }
}
