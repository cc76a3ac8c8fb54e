package ru.pelraro.config;

import java.util.List;

import ru.pelraro.config.source.ConfigCommandSource;
import ru.pelraro.config.source.RbConfigSource;

/**
 * Supplies the main command config source, per-segment sources built from ids, and the Rb source.
 */
public interface ConfigurationProvider {

    ConfigCommandSource getCommandSource();
    ConfigCommandSource createSegmentSource(List<String> ids, String source);
    RbConfigSource getRbSource();
}
