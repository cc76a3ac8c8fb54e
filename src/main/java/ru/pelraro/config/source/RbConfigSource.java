package ru.pelraro.config.source;

/**
 * A source of the base (RB) configuration.
 */
public interface RbConfigSource extends ConfigCommandSource {
}
