/*
 * Builds the rule list for the mute-notification plate. An impression plate limited over a period
 * of days comes first, followed by a rule matching the plate by id. Both rules use the same id
 * string.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.PlateStorageProvider
import ru.pelraro.logic.plates.ImpressionPlate
import ru.pelraro.logic.plates.PlateById
import ru.pelraro.logic.plates.PlateLimit
import ru.pelraro.logic.plates.PlateRule
import ru.pelraro.mailapp.json.config.MuteNotificationPlateSettings
import ru.pelraro.ui.presentation.EventsAcceptor
import ru.pelraro.utils.TimeUtils.Clock

class MuteNotificationPlatesMapper(
    private val storageProvider: PlateStorageProvider,
    private val time: Clock
) {

    fun buildMuteNotificationPlates(from: MuteNotificationPlateSettings): List<PlateRule> {
        val result = mutableListOf<PlateRule>()
        // The global storage backs the period limit, while the cached storage goes to the
        // impression plate itself.
        val globalStorage = storageProvider.createPlate("mute_notification_plate_id", "")
        val localStorage = storageProvider.createCachedPlate("mute_notification_plate_id", "")
        result.add(
            ImpressionPlate(
                0,
                from.maxImpressions,
                EventsAcceptor.Event.IMPRESSION,
                PlateLimit.ByPeriod(globalStorage, 0, from.periodInDays, time),
                time,
                localStorage
            )
        )
        // This rule always comes after the impression rule.
        result.add(PlateById("mute_notification_plate_id"))
        return result
    }
}
