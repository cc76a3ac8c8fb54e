package ru.pelraro.config;

/**
 * A configuration load ended without a configuration.
 */
public class LoadConfigurationException extends Exception {
}
