/*
 * Shared presenter base: a plate shows only when the bill's skin matches getConfigName(), its show
 * flag is set and both its payment and detail URLs are non-blank.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.os.Bundle

import ru.pelraro.logic.content.MetaMailRuBill

abstract class BasePlatePresenter : PlatePresenter {

    protected val stateBundle: Bundle = Bundle()
    protected var currentMeta: MetaMailRuBill? = null

    override fun shouldShow(meta: MetaMailRuBill): Boolean {
        return meta.skin == getConfigName() && meta.show && !meta.paymentURL.isBlank() && !meta.detailedURL.isBlank()
    }
}
