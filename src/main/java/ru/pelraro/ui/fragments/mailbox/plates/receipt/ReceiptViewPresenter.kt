package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.os.Bundle

import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

/**
 * The receipt plate of a mail: what its view does when clicked, and its state across recreation.
 */
interface ReceiptViewPresenter : PlatePresenter {

    fun showPlate()

    fun toggleExpanded()

    fun onPayClicked()

    fun onShowReceiptClicked()

    fun onFindOutMoreClicked()

    fun onSaveState(out: Bundle)

    fun onRestoreState(state: Bundle)

    /**
     * The plate on the screen, and the pages it opens.
     */
    interface View {
        val isExpanded: Boolean

        val isAttached: Boolean

        fun bindModel(model: ReceiptViewModel, showHint: Boolean)

        fun expand()

        fun collapse()

        fun onPaymentStarted()

        fun showAttachment(attachId: String)

        fun showLinkReceipt(linkReceipt: String)

        fun openAttachment(url: String?, attachId: String)

        fun openLink(url: String?, linkReceipt: String)
    }

    /**
     * The mail the plate stands in: its bill data, its account and its id.
     */
    interface ReceiptInfoProvider {
        fun getMeta(): MetaMailRuBill?

        fun getEmail(): String

        fun getMessageId(): String
    }
}
