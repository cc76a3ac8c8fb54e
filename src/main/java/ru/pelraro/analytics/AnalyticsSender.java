package ru.pelraro.analytics;

import java.util.Map;

/**
 * Takes analytics events: the short form goes to every sink, the detailed form (with ids of
 * messages, accounts and the like) only to the sinks that keep details.
 */
public interface AnalyticsSender {

    void trackEvent(String name, Map<String, String> params);

    void trackDetailedEvent(String name, Map<String, String> params);
}
