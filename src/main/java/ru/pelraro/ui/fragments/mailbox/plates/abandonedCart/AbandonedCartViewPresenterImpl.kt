/*
 * Presenter for the abandoned-cart plate: it decides whether a bill qualifies, builds the display
 * data with the saved expanded flag, and turns each click into a view action followed by an
 * analytics event. Every event is sent under "AbandonedCart_Action" twice: a short map with action
 * and company, and a detailed map that also carries the message id. Tracking is skipped when the
 * context is an AnalyticsContext, but the view action still runs. The expanded flag passes through
 * stateBundle between saveState, restoreState and prepareData.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.os.Bundle
import android.support.annotation.Keep
import android.text.TextUtils

import aol.mail.login.app.R

import java.util.LinkedHashMap

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.plates.BasePlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter

/**
 * view receives the show, expand, collapse and page-open calls; infoProvider supplies the current
 * bill and message id; context resolves strings and the tracker.
 */
class AbandonedCartViewPresenterImpl(private val view: AbandonedCartPresenter.View,
                                     private val infoProvider: PlatePresenter.PlateInfoProvider,
                                     val context: Context) : BasePlatePresenter(), AbandonedCartPresenter {

    @Keep
    private fun getMerchantId() = currentMeta?.merchantId ?: "unknown"

    @Keep
    private fun getMessageId() = infoProvider.messageId

    override fun shouldShow(meta: MetaMailRuBill): Boolean {
        // Adds the fields the plate displays or links to: amount, description and receipt link
        // must all be non-blank.
        return super.shouldShow(meta) && !meta.amount.isNullOrBlank() && !meta.description.isNullOrBlank() && !meta.linkReceipt.isNullOrBlank()
    }

    override fun prepareData() {
        currentMeta = infoProvider.currentMeta
        currentMeta?.let {
            if (shouldShow(it)) {
                val amount = it.amount ?: return
                val description = it.description ?: return

                // Defaults to collapsed unless restoreState or saveState has stored true.
                val isExpanded = stateBundle.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false)

                // trackShown both shows the view and logs the event; a bill that fails shouldShow
                // shows nothing.
                trackShown(AbandonedCartData(amount, description, isExpanded))
            }
        }
    }

    override fun saveState(out: Bundle) {
        // When the view cannot report its state, the flag stored last is written out unchanged,
        // and false if none was ever stored.
        if (view.isStateSavable()) {
            // If view created, update state variables
            stateBundle.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, view.isExpanded())
        }
        out.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, stateBundle.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false))
    }

    override fun restoreState(state: Bundle) {
        // Only stages the flag; it reaches the view on the next prepareData.
        stateBundle.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, state.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false))
    }

    override fun getConfigName(): String {
        // The base shouldShow compares this name with the bill's skin.
        return PayFromLetterPlate.ABANDONED_CART_VIEW.configName
    }

    @Analytics
    private fun trackShown(data: AbandonedCartData) {
        // The view is shown before tracking, so the context check below never hides the plate.
        view.show(data)
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val action = "shown"
        detailedParams["action"] = action
        params["action"] = action
        val company = getMerchantId()
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = getMessageId().toString()
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("AbandonedCart_Action", params)
            tracker.trackDetailedEvent("AbandonedCart_Action", detailedParams)
        }
    }

    override fun onContentToggle() {
        // The direction comes from the view's current expanded state, so the toggle needs no flag
        // of its own; each branch animates and then logs.
        if (view.isExpanded()) {
            trackViewCollapsed()
        } else {
            trackViewExpanded()
        }
    }

    @Analytics
    private fun trackViewExpanded() {
        view.expand()
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val action = "viewExpanded"
        detailedParams["action"] = action
        params["action"] = action
        val company = getMerchantId()
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = getMessageId().toString()
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("AbandonedCart_Action", params)
            tracker.trackDetailedEvent("AbandonedCart_Action", detailedParams)
        }
    }

    @Analytics
    private fun trackViewCollapsed() {
        view.collapse()
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val action = "viewCollapsed"
        detailedParams["action"] = action
        params["action"] = action
        val company = getMerchantId()
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = getMessageId().toString()
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("AbandonedCart_Action", params)
            tracker.trackDetailedEvent("AbandonedCart_Action", detailedParams)
        }
    }

    @Analytics
    override fun onBuyClicked() {
        // The event is logged even when no bill is loaded and nothing opens.
        currentMeta?.let {
            openPayPage(it.paymentURL)
        }
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val action = "buyButtonClicked"
        detailedParams["action"] = action
        params["action"] = action
        val company = getMerchantId()
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = getMessageId().toString()
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("AbandonedCart_Action", params)
            tracker.trackDetailedEvent("AbandonedCart_Action", detailedParams)
        }
    }

    @Analytics
    override fun onShowOrderClicked() {
        currentMeta?.let {
            it.linkReceipt?.let {
                view.openOrderPage(it)
            }
        }
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val action = "showOrderClicked"
        detailedParams["action"] = action
        params["action"] = action
        val company = getMerchantId()
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = getMessageId().toString()
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("AbandonedCart_Action", params)
            tracker.trackDetailedEvent("AbandonedCart_Action", detailedParams)
        }
    }

    @Analytics
    override fun onFindOutMoreClicked() {
        currentMeta?.let {
            // Same as buy, but opens the detail URL.
            openPayPage(it.detailedURL)
        }
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val action = "findOutMoreClicked"
        detailedParams["action"] = action
        params["action"] = action
        val company = getMerchantId()
        detailedParams["company"] = company
        params["company"] = company
        detailedParams["messageId"] = getMessageId().toString()
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("AbandonedCart_Action", params)
            tracker.trackDetailedEvent("AbandonedCart_Action", detailedParams)
        }
    }

    /**
     * Appends the parameter from a string resource with "&" when that parameter is non-empty; for
     * example, with a resource value of "k=v", "…?id=5" becomes "…?id=5&k=v". The receipt link, or
     * an empty string when there is none, goes along to the view.
     */
    private fun openPayPage(s: String) {
        val additionalParams = context.getString(R.string.pay_for_receipt_testing_get_parameter)
        var result = s
        if (!TextUtils.isEmpty(additionalParams)) {
            result += "&$additionalParams"
        }
        val receiptUrl = currentMeta?.linkReceipt ?: ""
        view.openPayPage(result, receiptUrl)
    }

    companion object {
        /**
         * Key used both in stateBundle and in the outgoing Bundle.
         */
        private const val EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED = "extra_is_abandoned_cart_view_content_expanded"
    }
}
