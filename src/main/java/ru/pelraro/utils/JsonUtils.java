package ru.pelraro.utils;

import org.json.JSONObject;

/**
 * Reading JSON values.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Unlike {@link JSONObject#optString(String, String)}, a JSON null gives {@code fallback}, not "null".
     */
    public static String optString(JSONObject json, String name, String fallback) {
        return json.isNull(name) ? fallback : json.optString(name, fallback);
    }
}
