package ru.pelraro.mailapp;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of one configuration, by their JSON field names, as {@link ConfigurationParser} read
 * them: Boolean, Integer, Long, String, List of String or Long, Map of String, nested settings or a
 * list of them. A field the configuration did not give is absent, so getters return their default.
 */
public class ConfigurationSettings {

    private final Map<String, Object> values = new HashMap<>();

    public void put(String field, Object value) {
        values.put(field, value);
    }

    public boolean contains(String field) {
        return values.containsKey(field);
    }

    /**
     * Takes the fields this settings lacks from the other: fields already set here win. Merging in
     * order of precedence gives each field from the first settings that has it.
     */
    public void merge(ConfigurationSettings other) {
        for (Map.Entry<String, Object> entry : other.values.entrySet()) {
            if (!values.containsKey(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public boolean getBoolean(String field, boolean defaultValue) {
        Object value = values.get(field);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getInt(String field, int defaultValue) {
        Object value = values.get(field);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLong(String field, long defaultValue) {
        Object value = values.get(field);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    @Nullable
    public String getString(String field) {
        Object value = values.get(field);
        return value instanceof String ? (String) value : null;
    }

    public String getString(String field, String defaultValue) {
        String value = getString(field);
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String field) {
        Object value = values.get(field);
        return value instanceof List ? (List<T>) value : Collections.<T>emptyList();
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getMap(String field) {
        Object value = values.get(field);
        return value instanceof Map ? (Map<String, String>) value : Collections.<String, String>emptyMap();
    }

    /**
     * The nested settings of an object field; empty settings when the field is absent.
     */
    public ConfigurationSettings getSettings(String field) {
        Object value = values.get(field);
        return value instanceof ConfigurationSettings ? (ConfigurationSettings) value : new ConfigurationSettings();
    }

    public List<ConfigurationSettings> getSettingsList(String field) {
        return new ArrayList<>(this.<ConfigurationSettings>getList(field));
    }
}
