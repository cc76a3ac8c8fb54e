package ru.pelraro.analytics;

import java.util.Map;

/**
 * Logs an event in its short form, or with its details (ids of messages, accounts and the like).
 */
public interface EventLogger {

    void logEvent(String name, Map<String, String> params);

    void logDetailedEvent(String name, Map<String, String> params);
}
