package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.os.Bundle

import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

/**
 * The fine plate of a mail: what its view does when clicked, and its state across recreation.
 */
interface FinesViewPresenter : PlatePresenter {

    fun updateView()

    fun toggleExpanded()

    fun onPayClicked()

    fun onShowPhotosClicked()

    fun saveState(out: Bundle)

    fun restoreState(state: Bundle)

    /**
     * The plate on the screen, and the pages it opens.
     */
    interface View {
        fun setModel(model: FinesViewModel)

        fun isContentVisible(): Boolean

        fun isExpanded(): Boolean

        fun expandContent()

        fun collapseContent()

        fun showPhotos(photos: List<String>)

        fun openUrl(url: String)
    }
}
