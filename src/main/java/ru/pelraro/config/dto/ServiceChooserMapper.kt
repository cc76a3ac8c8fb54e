/*
 * Copies service chooser settings into ListDisplaySettings field by field, turning timePoints into
 * a Kotlin List; no value is checked.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.json.config.ServiceChooserSettings

class ServiceChooserMapper {

    fun toServiceChooserConfig(from: ServiceChooserSettings): Configuration.ListDisplaySettings {
        return Configuration.ListDisplaySettings(
            from.minimumDelay,
            from.timePoints.toList(),
            from.isEnabled,
            from.isForceServiceChooser,
            from.maxShowLimit
        )
    }
}
