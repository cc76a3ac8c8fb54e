/*
 * Mutable, ordered list of type-and-content pairs, filled by the loaders and read by the
 * repository. Entries are appended in call order, duplicates are kept, and null contents are
 * allowed.
 */
package ru.pelraro.config;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;

public class ConfigurationSettingsList {

    /**
     * getSettings returns this live list, so callers that sort or add to it change what every
     * holder of this object sees.
     */
    List<Pair<ConfigurationType, ConfigurationContent>> settings = new ArrayList<>();

    public ConfigurationSettingsList() {
    }

    public List<Pair<ConfigurationType, ConfigurationContent>> getSettings() {
        return settings;
    }

    public void addSetting(ConfigurationType type, ConfigurationContent content) {
        settings.add(new Pair<>(type, content));
    }
}
