package ru.pelraro.config.dto;

import ru.pelraro.mailapp.ConfigurationSettings;

/**
 * One loaded configuration: the parsed settings and the JSON they were parsed from.
 */
public interface ConfigurationContent {

    ConfigurationSettings getSettings();

    String getRawJson();
}
