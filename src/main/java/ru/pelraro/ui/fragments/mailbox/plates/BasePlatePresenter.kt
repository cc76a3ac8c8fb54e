package ru.pelraro.ui.fragments.mailbox.plates

import android.os.Bundle

import ru.pelraro.logic.content.MetaMailRuBill

abstract class BasePlatePresenter : PlatePresenter {

    private val stateBundle: Bundle = Bundle()
    private var currentMeta: MetaMailRuBill? = null

    protected fun getStateBundle(): Bundle {
        return stateBundle
    }

    protected fun getCurrentMeta(): MetaMailRuBill? {
        return currentMeta
    }

    /**
     * Shown only if the skin matches this presenter's config name, isShow is set, and both payment
     * and detailed URLs are non-blank.
     */
    override fun shouldShow(meta: MetaMailRuBill): Boolean {
        return meta.skin == getConfigName() && meta.isShow && !meta.paymentURL.isBlank() && !meta.detailedURL.isBlank()
    }

    protected fun setCurrentMeta(meta: MetaMailRuBill?) {
        currentMeta = meta
    }
}
