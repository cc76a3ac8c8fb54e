package ru.pelraro.analytics;

/**
 * A named analytics event whose parameter values are written as text.
 */
public class AnalyticsEvent {

    private final String name;

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    protected String formatValue(long value) {
        return String.valueOf(value);
    }
}
