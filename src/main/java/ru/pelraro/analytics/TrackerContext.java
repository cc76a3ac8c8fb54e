package ru.pelraro.analytics;

import java.util.Map;

/**
 * Tracks an event in its short form ({@link #track}) or with its details ({@link #trackExtended}).
 */
public interface TrackerContext {

    void track(String name, Map<String, String> params);

    void trackExtended(String name, Map<String, String> params);
}
