package ru.pelraro.analytics;

/**
 * Implemented by contexts for which no events are reported.
 */
public interface AnalyticsExempt {
}
