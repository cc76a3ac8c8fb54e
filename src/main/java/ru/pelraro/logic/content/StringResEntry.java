package ru.pelraro.logic.content;

/**
 * A string resource the configuration replaces: the resource name and its new text.
 */
public class StringResEntry {

    private final String key;
    private final String value;

    public StringResEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
