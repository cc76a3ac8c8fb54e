/*
 * Turns optional bar settings from the server config into menu action groups for each bar place.
 * Only the messages-in-thread toolbar is mapped, and only when one of its three has-checks is
 * true. Each action name string becomes a predefined menu action, and names that are not
 * recognized are dropped instead of failing.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.BarPlace
import ru.pelraro.logic.content.PredefinedMenuAction
import ru.pelraro.mailapp.json.config.BarSettings
import ru.pelraro.ui.fragments.mailbox.ActionMenu

class BarActionsMapper {

    fun mapBarPlaces(settings: BarSettings?): Map<BarPlace, Configuration.ActionMenuGroups> {
        val result = HashMap<BarPlace, Configuration.ActionMenuGroups>()
        // Null settings give an empty map, not null, so callers can look up places without a null
        // check.
        if (settings == null) return result
        with(settings) {
            if (hasBarActions(messagesInThread)) {
                result[BarPlace.MESSAGES_IN_THREAD_TOOLBAR] =
                    mapBarConfiguration(messagesInThread)
            }
        }
        return result
    }

    private fun hasBarActions(barActions: BarSettings.BarActions): Boolean =
        with(barActions) {
            hasAlwaysShown() || hasIfRoom() || hasAlwaysHidden()
        }

    private fun mapBarConfiguration(barActions: BarSettings.BarActions): Configuration.ActionMenuGroups =
        with(barActions) {
            // Groups are passed in the order always shown, if room, always hidden, matching the
            // argument order of ActionMenuGroups.
            Configuration.ActionMenuGroups(
                mapActionList(alwaysShown),
                mapActionList(ifRoom),
                mapActionList(alwaysHidden)
            )
        }

    /**
     * Order is kept and unknown names are removed; for example, ["delete", "share", "flag"] gives
     * the delete and flag actions.
     */
    private fun mapActionList(list: List<String>): List<ActionMenu.Action> =
        list.mapNotNull { mapAction(it) }

    /**
     * Matching is exact and case-sensitive, so "Delete" maps to null and is dropped.
     */
    private fun mapAction(string: String): ActionMenu.Action? =
        when (string) {
            "delete" -> PredefinedMenuAction.DELETE.getAction()
            "archive" -> PredefinedMenuAction.ARCHIVE.getAction()
            "flag" -> PredefinedMenuAction.FLAG.getAction()
            "move" -> PredefinedMenuAction.MOVE.getAction()
            "spam" -> PredefinedMenuAction.SPAM.getAction()
            else -> null
        }
}
