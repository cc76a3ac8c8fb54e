package ru.pelraro.util.analytics.logger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties that go with every analytics event (such as the configuration's behaviour name
 * and segment). One instance serves the application.
 */
public class AnalyticsLogger {

    private static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    private final Map<String, String> properties = new LinkedHashMap<>();

    public static AnalyticsLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, String value) {
        properties.put(key, value);
    }

    public synchronized void clear() {
        properties.clear();
    }

    public synchronized Map<String, String> getProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }
}
