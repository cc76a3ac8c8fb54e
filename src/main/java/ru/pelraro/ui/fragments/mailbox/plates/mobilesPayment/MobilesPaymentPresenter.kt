package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.os.Bundle

import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

/**
 * The mobile top-up plate of a mail: what its view does when clicked, and its state across
 * recreation.
 */
interface MobilesPaymentPresenter : PlatePresenter {

    fun showPlate()

    fun onToggleClick()

    fun onRefillClick()

    fun saveState(out: Bundle)

    fun restoreState(state: Bundle)

    /**
     * The plate on the screen, and the page it opens.
     */
    interface MobilesPaymentViewCallbacks {
        fun addPlate(model: MobilesPaymentModel)

        fun isVisible(): Boolean

        fun isExpanded(): Boolean

        fun expand()

        fun collapse()

        fun openUrl(url: String)
    }
}
