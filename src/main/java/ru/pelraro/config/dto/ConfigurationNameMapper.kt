/*
 * Wraps the raw string in Configuration.ServerName without checking or changing it.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration

class ConfigurationNameMapper {

    fun toConfiguration(from: String): Configuration.ServerName =
        Configuration.ServerName(from)
}
