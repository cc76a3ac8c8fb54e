package ru.pelraro.analytics;

/**
 * Implemented by screens whose events are not reported.
 */
public interface AnalyticsDisabled {
}
