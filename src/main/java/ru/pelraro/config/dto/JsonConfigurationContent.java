/*
 * Holds one loaded configuration as given to its constructor: the parsed settings and their source
 * JSON, both fixed at construction and returned unchanged by the getters.
 */
package ru.pelraro.config.dto;

import ru.pelraro.mailapp.ConfigurationSettings;

public class JsonConfigurationContent implements ConfigurationContent {

    /**
     * Neither value is checked, so a caller may pass null for either.
     */
    private final ConfigurationSettings settings;
    private final String rawJson;

    public JsonConfigurationContent(ConfigurationSettings settings, String rawJson) {
        this.settings = settings;
        this.rawJson = rawJson;
    }

    @Override
    public ConfigurationSettings getSettings() {
        return settings;
    }

    @Override
    public String getRawJson() {
        return rawJson;
    }
}
