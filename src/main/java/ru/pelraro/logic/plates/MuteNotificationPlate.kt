/*
 * Decides whether the mute-notification plate may appear. Configuration flags and a rule set gate
 * it, a memory-backed PlateMuteStore tracks per-message mute and shown state, and a
 * PlateDismissStore records dismissal. All configuration values are read once in init, so later
 * configuration changes don't reach an existing instance.
 */
package ru.pelraro.logic.plates

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.fragments.adapter.PlateDismissStore
import ru.pelraro.ui.presentation.EventsAcceptor

class MuteNotificationPlate(
    private val context: Context
) {

    private val muteStore: PlateMuteStore
    private val rules: PlateRule
    private val promoEnabled: Boolean
    private val plateEnabled: Boolean

    companion object {

        private const val MUTE_NOTIFICATION_PLATE_ID = "mute_notification_plate_id"
    }

    init {
        // The same id keys both this memory storage and every PlateDismissStore created below, so
        // both stores refer to one plate.
        val storage = StorageProviderImpl.from(context).getMemoryStorage(MUTE_NOTIFICATION_PLATE_ID, "")
        muteStore = PlateMuteStore(storage)
        val configuration = ConfigurationRepository.from(context).configuration
        rules = PlateRuleSet(*configuration.notificationPromoRules.toTypedArray())
        promoEnabled = configuration.isNotificationPromoEnabled()
        plateEnabled = configuration.isMuteNotificationPlateEnabled()
    }

    fun mute(messageId: String) {
        muteStore.mute(messageId)
    }

    fun markShown() {
        // The impression goes to the rule set as well as to the mute store, so rules that count
        // impressions see it on later shouldShow checks.
        rules.onEvent(EventsAcceptor.Event.IMPRESSION)
        muteStore.markShown()
    }

    /**
     * All five checks must pass. The && chain stops at the first false, so the rules and the store
     * aren't consulted when either config flag is off.
     */
    fun shouldShow(messageId: String, condition: Boolean): Boolean {
        return plateEnabled
                && promoEnabled
                && rules.isSatisfied(context)
                && muteStore.isMuted(messageId)
                && condition
    }

    fun isMuted(): Boolean {
        // Returns false whenever either flag is off, whatever the dismiss store holds.
        if (!plateEnabled || !promoEnabled) {
            return false
        }
        val dismissStore = PlateDismissStore(
            context,
            MUTE_NOTIFICATION_PLATE_ID
        )
        return dismissStore.isDismissed()
    }

    fun unmute() {
        PlateDismissStore(context, MUTE_NOTIFICATION_PLATE_ID).clear()
    }

    fun resetPlate() {
        PlateDismissStore(context, MUTE_NOTIFICATION_PLATE_ID).clear()
    }
}
