/*
 * Builds the configuration sources that ConfigurationProvider asks for, each wrapped around the
 * same Context. The default source is the Omicron one. Segment sources carry the given segments
 * and behavior name through unchanged. The public helper methods return the concrete source types,
 * while the interface overrides expose them as the abstract types.
 */
package ru.pelraro.config

import android.content.Context
import ru.pelraro.config.source.ConfigCommandSource
import ru.pelraro.config.source.EtalonConfigSource
import ru.pelraro.config.source.LocalConfigSource
import ru.pelraro.config.source.OmicronConfigSource
import ru.pelraro.config.source.RbConfigLoader
import ru.pelraro.config.source.RbConfigSource
import ru.pelraro.config.source.SegmentConfigSource

class DefaultConfigFactory(private val context: Context) : ConfigurationProvider {

    /**
     * Each call creates a new instance, and nothing is cached between calls.
     */
    override fun createDefaultSource(): ConfigCommandSource = createOmicronSource()

    override fun createSegmentSource(
        segments: List<String>,
        behaviorName: String
    ): ConfigCommandSource = buildSegmentSource(segments, behaviorName)

    override fun createRbSource(): RbConfigSource = createRbLoader()

    override fun getLocalSource(): LocalConfigSource = LocalConfigSource(context)

    override fun getEtalonSource(): ConfigCommandSource = EtalonConfigSource(context)

    fun createOmicronSource(): OmicronConfigSource = OmicronConfigSource(context)

    fun createRbLoader(): RbConfigLoader = RbConfigLoader(context)

    fun buildSegmentSource(segments: List<String>, behaviorName: String): SegmentConfigSource =
        SegmentConfigSource(context, segments, behaviorName)
}
