/*
 * Decides whether a bill's metadata is complete enough to show the receipt plate, turns it into a
 * ReceiptViewModel and handles the plate's clicks. showPlate loads the metadata into currentMeta,
 * which the click handlers and the merchantId and showReceiptForm getters read later. Each user
 * action first drives the view, then reports a ReceiptView_Action event with action and company;
 * the detailed copy adds messageId. The expanded flag sits in stateBundle under one key: the save
 * and restore methods write it, and showPlate reads it.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.annotation.Keep
import android.text.TextUtils

import aol.mail.login.app.R

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.helpers.HelperType
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.helpers.HelpersRepositoryImpl
import ru.pelraro.ui.fragments.mailbox.plates.BasePlatePresenter
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "ReceiptViewPresenterImpl")
internal class ReceiptViewPresenterImpl(private val view: ReceiptViewPresenter.View,
                                        private val receiptInfoProvider: ReceiptViewPresenter.ReceiptInfoProvider,
                                        val context: Context)
    : BasePlatePresenter(), ReceiptViewPresenter {

    /**
     * Needs the base check, a non-blank amount, a non-blank receiver and at least one non-blank
     * receipt source. With receiver "acc", a blank attachId and linkReceipt "r", the plate still
     * qualifies.
     */
    override fun shouldShow(meta: MetaMailRuBill): Boolean {
        return super.shouldShow(meta)
                && !meta.amount.isNullOrBlank()
                && meta.takeIf { !it.receiver.isNullOrBlank() }?.takeIf { !it.attachId.isNullOrBlank() || !it.linkReceipt.isNullOrBlank() } != null
    }

    override fun showPlate() {
        // Stored before the shouldShow check, so the click handlers see this metadata even when
        // the plate is not bound.
        currentMeta = receiptInfoProvider.getMeta()
        currentMeta?.takeIf { shouldShow(it) }
                ?.also { meta ->
                    val amount = meta.amount ?: return
                    val description = meta.description
                    // The period row is filled from the address field.
                    val period = meta.address
                    val account = meta.receiver ?: return
                    // These are null checks only, so a blank but present attachId still selects
                    // the show-receipt text.
                    val fromReceipt = meta.attachId != null || meta.linkReceipt != null
                    val showReceiptText = if (meta.attachId != null) R.string.receipt_view_show_receipt else R.string.receipt_view_download_receipt
                    // Restores the expanded state kept from before; with no saved value, the plate
                    // starts collapsed.
                    val isExpanded = stateBundle.getBoolean("extra_is_receipt_view_content_expanded", false)
                    trackShown(ReceiptViewModel(amount, account, description, period, fromReceipt, showReceiptText, isExpanded))
                }
    }

    /**
     * Metric name: ReceiptView_Action
     * Action type: Shown
     */
    @Analytics
    private fun trackShown(model: ReceiptViewModel) {
        // The view is bound before any event is sent, and the hint flag is computed again on every
        // show.
        view.bindModel(model, shouldShowHint())
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val action = "shown"
        extendedParams["action"] = action
        params["action"] = action
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = messageId
        // No events are sent when the context is an AnalyticsContext.
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_Action", params)
            tracker.trackDetailedEvent("ReceiptView_Action", extendedParams)
        }
    }

    override fun toggleExpanded() {
        // Reads the state currently on screen and does the opposite: an expanded plate collapses
        // and reports viewCollapsed.
        if (view.isExpanded) {
            trackCollapsed()
        } else {
            trackExpanded()
        }
    }

    /**
     * Metric name: ReceiptView_Action
     * Action type: View Expanded
     */
    @Analytics
    private fun trackExpanded() {
        view.expand()
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val action = "viewExpanded"
        extendedParams["action"] = action
        params["action"] = action
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = messageId
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_Action", params)
            tracker.trackDetailedEvent("ReceiptView_Action", extendedParams)
        }
    }

    /**
     * Metric name: ReceiptView_Action
     * Action type: View Collapsed
     */
    @Analytics
    private fun trackCollapsed() {
        view.collapse()
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val action = "viewCollapsed"
        extendedParams["action"] = action
        params["action"] = action
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = messageId
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_Action", params)
            tracker.trackDetailedEvent("ReceiptView_Action", extendedParams)
        }
    }

    /**
     * Metric name: ReceiptView_Action
     * Action type: Pay Button Clicked
     */
    @Analytics
    override fun onPayClicked() {
        // Opens the payment URL, tells the view that payment started and sets the per-email hint
        // preference to false, so shouldShowHint returns false afterwards. The event below is
        // still sent when currentMeta is null, with company "unknown".
        currentMeta?.let { meta ->
            openReceipt(meta.paymentURL, meta.attachId, meta.linkReceipt)
            view.onPaymentStarted()
            markHintShown()
        }
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val action = "payButtonClicked"
        extendedParams["action"] = action
        params["action"] = action
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = messageId
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_Action", params)
            tracker.trackDetailedEvent("ReceiptView_Action", extendedParams)
        }
    }

    /**
     * Metric name: ReceiptView_Action
     * Action type: Show Receipt Clicked
     */
    @Analytics
    override fun onShowReceiptClicked() {
        currentMeta?.let { meta ->
            when {
                // attachId takes priority over linkReceipt, which matches showReceiptForm
                // reporting "show" for attachments and "download" otherwise.
                meta.attachId != null -> {
                    view.showAttachment(meta.attachId)
                }
                meta.linkReceipt != null -> {
                    view.showLinkReceipt(meta.linkReceipt)
                }
                else -> {
                    log.w("Neither linkReceipt nor partId is presented in the MailRuBillMeta!")
                }
            }
        }
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val action = "showReceipt"
        extendedParams["action"] = action
        params["action"] = action
        val form = showReceiptForm
        extendedParams["form"] = form
        params["form"] = form
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = messageId
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_Action", params)
            tracker.trackDetailedEvent("ReceiptView_Action", extendedParams)
        }
    }

    /**
     * Metric name: ReceiptView_Action
     * Action type: Find Out More Clicked
     */
    @Analytics
    override fun onFindOutMoreClicked() {
        // Uses the same routing as payment but with the detailed URL, and it leaves the hint
        // preference unchanged.
        currentMeta?.let { meta ->
            openReceipt(meta.detailedURL, meta.attachId, meta.linkReceipt)
        }
        val params = LinkedHashMap<String, String>()
        val extendedParams = LinkedHashMap<String, String>()
        val action = "findOutMoreClicked"
        extendedParams["action"] = action
        params["action"] = action
        val company = merchantId
        extendedParams["company"] = company
        params["company"] = company
        extendedParams["messageId"] = messageId
        if (context !is AnalyticsContext) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_Action", params)
            tracker.trackDetailedEvent("ReceiptView_Action", extendedParams)
        }
    }

    override fun onSaveState(out: Bundle) {
        // While the view is detached its state is not read, so the last value in stateBundle is
        // kept and copied to out.
        if (view.isAttached) {
            stateBundle.putBoolean("extra_is_receipt_view_content_expanded", view.isExpanded)
        }
        out.putBoolean("extra_is_receipt_view_content_expanded", stateBundle.getBoolean("extra_is_receipt_view_content_expanded", false))
    }

    override fun onRestoreState(state: Bundle) {
        // Must run before showPlate, or the restored state does not reach the model.
        stateBundle.putBoolean("extra_is_receipt_view_content_expanded", state.getBoolean("extra_is_receipt_view_content_expanded", false))
    }

    override fun getConfigName(): String = PayFromLetterPlate.RECEIPT_VIEW.configName

    private fun openReceipt(url: String?, attachId: String?, linkReceipt: String?) {
        // An empty testing parameter leaves the URL unchanged; otherwise it is appended after "&",
        // so url "u?a=1" with "t=1" becomes "u?a=1&t=1".
        val testingUrlAddendum = context.getString(R.string.pay_for_receipt_testing_get_parameter)
        val navigateUrl = if (TextUtils.isEmpty(testingUrlAddendum)) url else "$url&$testingUrlAddendum"
        // An attachment takes priority over a link; with neither, only a warning is logged and
        // nothing opens.
        if (attachId != null)
            view.openAttachment(navigateUrl, attachId)
        else if (linkReceipt != null)
            view.openLink(navigateUrl, linkReceipt)
        else
            log.w("Neither linkReceipt nor partId is presented!")
    }

    /**
     * The hint shows only while the per-email preference is true, which it is by default, and the
     * RECEIPT_VIEW_HELPER helper for the current mailbox is absent or not yet shown.
     */
    private fun shouldShowHint(): Boolean {
        val context = context
        val showHintPref = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(prefKey, true)
        val helperRepository = HelpersRepositoryImpl.from(context)
        val receiptViewHelper = helperRepository.getHelper(CommonDataManager.from(context).mailboxContext, HelperType.RECEIPT_VIEW_HELPER.index)
        return showHintPref && (receiptViewHelper == null || !receiptViewHelper.isShown)
    }

    private fun markHintShown() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefKey, false).apply()
    }

    /**
     * Keyed by the account email, so each mailbox tracks the hint separately.
     */
    private val prefKey: String
        get() = "pref_receipt_view_text_for_lawyers_" + receiptInfoProvider.getEmail()

    /**
     * Falls back to "unknown" when no metadata is loaded or the metadata has no merchant id.
     */
    @get:Keep
    private val merchantId: String
        get() = currentMeta?.merchantId ?: "unknown"


    @get:Keep
    private val messageId: String
        get() = receiptInfoProvider.getMessageId()

    @get:Keep
    private val showReceiptForm: String
        get() = if (currentMeta?.attachId != null) "show" else "download"

    companion object {
        private val log = Log.getLog(ReceiptViewPresenterImpl::class.java)
    }
}
