package ru.pelraro.config;

import java.util.List;

import ru.pelraro.config.source.ConfigCommandSource;
import ru.pelraro.config.source.LocalConfigSource;
import ru.pelraro.config.source.RbConfigSource;

/**
 * Supplies the main command config source, per-segment sources built from ids, the Rb source, and
 * the on-disk and bundled sources.
 */
public interface ConfigurationProvider {

    ConfigCommandSource createDefaultSource();
    ConfigCommandSource createSegmentSource(List<String> ids, String source);
    RbConfigSource createRbSource();
    LocalConfigSource getLocalSource();
    ConfigCommandSource getEtalonSource();
}
