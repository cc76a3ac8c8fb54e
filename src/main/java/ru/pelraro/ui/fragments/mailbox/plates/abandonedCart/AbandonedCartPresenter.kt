package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.os.Bundle

import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

/**
 * The abandoned-cart plate of a mail: what its view does when clicked, and its state across
 * recreation.
 */
interface AbandonedCartPresenter : PlatePresenter {

    fun prepareData()

    fun saveState(out: Bundle)

    fun restoreState(state: Bundle)

    fun onContentToggle()

    fun onBuyClicked()

    fun onShowOrderClicked()

    fun onFindOutMoreClicked()

    /**
     * The plate on the screen, and the pages it opens.
     */
    interface View {
        fun show(data: AbandonedCartData)

        fun isExpanded(): Boolean

        fun isStateSavable(): Boolean

        fun expand()

        fun collapse()

        fun openOrderPage(url: String)

        fun openPayPage(url: String, receiptUrl: String)
    }
}
