/*
 * Stores a plate's long values under string keys in the given preferences rather than in memory,
 * by overriding the put, contains and get of its parent.
 */
package ru.pelraro.logic.plates;

import android.content.SharedPreferences;

/**
 * A plate's values kept in preferences, so that they outlive the process.
 */
public class PreferenceStorage extends MemoryStorage {

    private final SharedPreferences preferences;

    public PreferenceStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void put(String key, long value) {
        // apply() writes to disk in the background, so put returns at once, and a following get
        // already sees the new value.
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public long get(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
