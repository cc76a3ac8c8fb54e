/*
 * Decides whether the top-up plate applies, builds its model from the bill metadata, keeps the
 * expanded flag across state saves, and reports analytics for showing, toggling and refill clicks.
 * currentMeta and stateBundle are inherited from BasePlatePresenter. The delegate's show leads to
 * showPlate, then trackShown, then the view's addPlate. Each tracked action sends two events to
 * AnalyticsTracker only when the context is not an AnalyticsContext: a plain event with the
 * company, and a detailed event that adds the message id.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Context
import android.os.Bundle
import android.support.annotation.Keep
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.plates.BasePlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.info.PlateInfoProvider
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "MobilesPaymentViewPresenterImpl", logLevel = Level.D)
internal class MobilesPaymentViewPresenterImpl(private val view: MobilesPaymentPresenter.MobilesPaymentViewCallbacks, private val infoProvider: PlateInfoProvider, val context: Context) : BasePlatePresenter(), MobilesPaymentPresenter {
    override fun shouldShow(meta: MetaMailRuBill): Boolean {
        // Adds to the base check that three fields be non-blank. Elvis binds tighter than &&, so
        // each ?: false covers only its own term. For example, a threshold of "100" with a blank
        // currency gives false.
        return super.shouldShow(meta) && meta.rechargeThreshold.isNullOrBlank()?.not() ?: false
                && meta.currency.isNullOrBlank()?.not() ?: false
                && meta.providerLogo.isNullOrBlank()?.not() ?: false
    }

    override fun showPlate() {
        // The meta is refreshed on every call, so later refill clicks and merchantId use the
        // latest meta.
        currentMeta = infoProvider.getBillMeta()
        currentMeta?.takeIf(::shouldShow)?.let { billMeta ->
            trackShown(MobilesPaymentModel(
                    amount = billMeta.rechargeThreshold ?: return,
                    phoneNumber = billMeta.currency ?: return,
                    logoUrl = billMeta.providerLogo ?: return,
                    expanded = stateBundle.getBoolean("extra_is_mobiles_payment_view_content_expanded", false)
            ))
        }
    }

    @Analytics
    private fun trackShown(model: MobilesPaymentModel) {
        // The plate is added whether or not the events are sent.
        view.addPlate(model)
        if (context !is AnalyticsContext) {
            val tracker: AnalyticsTracker = AnalyticsTracker.from(context)
            tracker.trackEvent("MobilesPaymentView_Action", mapOf("action" to "shown", "company" to merchantId))
            tracker.trackDetailedEvent("MobilesPaymentView_Action", mapOf("action" to "shown", "company" to merchantId, "messageId" to messageId))
        }
    }

    override fun onToggleClick() {
        // The branch follows the view's current state, so an expanded plate goes through
        // trackCollapsed.
        if (view.isExpanded()) {
            trackCollapsed()
        } else {
            trackExpanded()
        }
    }

    @Analytics
    private fun trackExpanded() {
        view.collapse()
        if (context !is AnalyticsContext) {
            val tracker: AnalyticsTracker = AnalyticsTracker.from(context)
            tracker.trackEvent("MobilesPaymentView_Action", mapOf("action" to "viewExpanded", "company" to merchantId))
            tracker.trackDetailedEvent("MobilesPaymentView_Action", mapOf("action" to "viewExpanded", "company" to merchantId, "messageId" to messageId))
        }
    }

    @Analytics
    private fun trackCollapsed() {
        view.expand()
        if (context !is AnalyticsContext) {
            val tracker: AnalyticsTracker = AnalyticsTracker.from(context)
            tracker.trackEvent("MobilesPaymentView_Action", mapOf("action" to "viewCollapsed", "company" to merchantId))
            tracker.trackDetailedEvent("MobilesPaymentView_Action", mapOf("action" to "viewCollapsed", "company" to merchantId, "messageId" to messageId))
        }
    }

    @Analytics
    override fun onRefillClick() {
        // Without current meta no URL is opened, but the click is still tracked.
        currentMeta?.let { billMeta -> view.openUrl(billMeta.paymentURL) }
        if (context !is AnalyticsContext) {
            val tracker: AnalyticsTracker = AnalyticsTracker.from(context)
            tracker.trackEvent("MobilesPaymentView_Action", mapOf("action" to "refillButtonClicked", "company" to merchantId))
            tracker.trackDetailedEvent("MobilesPaymentView_Action", mapOf("action" to "refillButtonClicked", "company" to merchantId, "messageId" to messageId))
        }
    }

    override fun saveState(out: Bundle) {
        // The live state is read only while the plate is visible; otherwise the last stored flag
        // is kept.
        if (view.isVisible()) {
            stateBundle.putBoolean("extra_is_mobiles_payment_view_content_expanded", view.isExpanded())
        }
        // A value is always written, and it is false if none was ever stored.
        out.putBoolean("extra_is_mobiles_payment_view_content_expanded", stateBundle.getBoolean("extra_is_mobiles_payment_view_content_expanded", false))
    }

    override fun restoreState(state: Bundle) {
        // The flag only goes into stateBundle; it takes effect on the next showPlate.
        stateBundle.putBoolean("extra_is_mobiles_payment_view_content_expanded", state.getBoolean("extra_is_mobiles_payment_view_content_expanded", false))
    }

    override fun getConfigName(): String = PayFromLetterPlate.MOBILES_PAYMENT_VIEW.configName

    @get:Keep
    private val merchantId: String
        get() = currentMeta?.merchantId ?: "unknown"

    @get:Keep
    private val messageId: String
        get() = infoProvider.messageId

    companion object
}
