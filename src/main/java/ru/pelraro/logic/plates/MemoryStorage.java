package ru.pelraro.logic.plates;

import java.util.HashMap;
import java.util.Map;

/**
 * A plate's values kept in memory for the life of the process.
 */
public class MemoryStorage {

    private final Map<String, Long> values = new HashMap<>();

    public synchronized void put(String key, long value) {
        values.put(key, value);
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized long get(String key, long defaultValue) {
        Long value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
