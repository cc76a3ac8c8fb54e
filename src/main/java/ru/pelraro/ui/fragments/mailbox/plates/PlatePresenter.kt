package ru.pelraro.ui.fragments.mailbox.plates

import ru.pelraro.logic.content.MetaMailRuBill

/**
 * Decides whether a mail's bill data gets this presenter's plate, by the plate's name in the
 * configuration.
 */
interface PlatePresenter {

    fun shouldShow(meta: MetaMailRuBill): Boolean

    fun getConfigName(): String

    /**
     * The mail a plate stands in: its id and its bill data, if it has any.
     */
    interface PlateInfoProvider {
        val messageId: String

        val currentMeta: MetaMailRuBill?
    }
}
