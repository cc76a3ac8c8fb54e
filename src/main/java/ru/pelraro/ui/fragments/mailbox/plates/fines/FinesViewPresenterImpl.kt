/*
 * Presents a fine's bill in a FinesView. updateView takes the current bill from the info provider,
 * checks whether it can be shown, builds a FinesViewModel and hands it to the view. The expand,
 * collapse, pay and photos handlers act on the view and then send a "FinesView_Action" event with
 * action, company and skin, while the detailed event also carries messageId. The expanded flag is
 * kept in the inherited stateBundle under a single key and is copied to and from the saved Bundle,
 * so it survives recreation. The skin is read from the configuration once, at construction.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Context
import android.os.Bundle
import android.support.annotation.Keep
import android.text.TextUtils
import aol.mail.login.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.plates.BasePlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter.PlateInfoProvider
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "FinesViewPresenterImpl")
class FinesViewPresenterImpl
(
	private val view: FinesViewPresenter.View,
	private val infoProvider: PlateInfoProvider, val context: Context
) : BasePlatePresenter(), FinesViewPresenter {

	// Fixed at construction, so a configuration change afterwards does not affect this instance.
	private val skin: Configuration.GibddPlateSkin

	init {
		val locator = ConfigurationRepository.from(context)
		val configuration = locator.configuration
		skin = configuration.gibddPlateSkin
	}

	override fun shouldShow(meta: MetaMailRuBill): Boolean {
		// Adds a rule to the base checks: detailedURL must be non-blank, and null counts as false.
		return super.shouldShow(meta) && meta.detailedURL?.isNotBlank() ?: false
	}

	override fun updateView() {
		// Stored in the inherited currentMeta so that later clicks and merchantId refer to the
		// same bill.
		currentMeta = infoProvider.currentMeta
		// Returns without touching the view when there is no meta or shouldShow rejects it.
		val bill = currentMeta?.run { if (shouldShow(this)) this else null } ?: return
		// True only when amountWithDiscount is non-blank and the discount deadline has not passed.
		val finesAvailable = isFinesAvailable(bill)
		trackShown(
				FinesViewModel(
						hasDiscount = finesAvailable,
						amount = bill.amount,
						description = bill.articleKoapDescription,
						documentNumber = bill.attachId,
						violationPlace = bill.violationPlace,
						discountDate = formatDate(bill.dateDeadlineDiscount),
						isShowPhotos = !bill.photos.isEmpty(),
						isExpanded = stateBundle.getBoolean("extra_is_fines_view_content_expanded", false),
						skin = skin,
						amountWithDiscount = bill.amountWithDiscount)
		)
	}

	@Analytics
	private fun trackShown(model: FinesViewModel) {
		// Updates the view first and then records the event.
		view.setModel(model)

		val params = LinkedHashMap<String, String>()
		val detailedParams = LinkedHashMap<String, String>()
		val action = "shown"
		detailedParams["action"] = action
		params["action"] = action
		val company = merchantId
		detailedParams["company"] = company
		params["company"] = company
		val plateSkin = finePlateSkin
		detailedParams["skin"] = plateSkin
		params["skin"] = plateSkin
		// Only the detailed event carries the message id; both events share the action, company
		// and skin.
		detailedParams["messageId"] = messageId
		// Tracking is skipped entirely when the context is an AnalyticsContext.
		if (context !is AnalyticsContext) {
			val tracker = AnalyticsTracker.from(context)
			tracker.trackEvent("FinesView_Action", params)
			tracker.trackDetailedEvent("FinesView_Action", detailedParams)
		}
	}

	override fun toggleExpanded() {
		// The view's current state picks the direction: an expanded view collapses, anything else
		// expands.
		if (view.isExpanded()) {
			trackViewCollapsed()
		} else {
			trackViewExpanded()
		}
	}


	@Analytics
	private fun trackViewExpanded() {
		view.expandContent()

		val params = LinkedHashMap<String, String>()
		val detailedParams = LinkedHashMap<String, String>()
		val action = "viewExpanded"
		detailedParams["action"] = action
		params["action"] = action
		val company = merchantId
		detailedParams["company"] = company
		params["company"] = company
		val plateSkin = finePlateSkin
		detailedParams["skin"] = plateSkin
		params["skin"] = plateSkin
		detailedParams["messageId"] = messageId
		if (context !is AnalyticsContext) {
			val tracker = AnalyticsTracker.from(context)
			tracker.trackEvent("FinesView_Action", params)
			tracker.trackDetailedEvent("FinesView_Action", detailedParams)
		}
	}

	@Analytics
	private fun trackViewCollapsed() {
		view.collapseContent()
		val params = LinkedHashMap<String, String>()
		val detailedParams = LinkedHashMap<String, String>()
		val action = "viewCollapsed"
		detailedParams["action"] = action
		params["action"] = action
		val company = merchantId
		detailedParams["company"] = company
		params["company"] = company
		val plateSkin = finePlateSkin
		detailedParams["skin"] = plateSkin
		params["skin"] = plateSkin
		detailedParams["messageId"] = messageId
		if (context !is AnalyticsContext) {
			val tracker = AnalyticsTracker.from(context)
			tracker.trackEvent("FinesView_Action", params)
			tracker.trackDetailedEvent("FinesView_Action", detailedParams)
		}
	}

	@Analytics
	override fun onPayClicked() {
		// With no meta nothing opens, but the click is still tracked.
		currentMeta?.run {
			openPayPage(paymentURL)
		}

		val params = LinkedHashMap<String, String>()
		val detailedParams = LinkedHashMap<String, String>()
		val action = "payButtonClicked"
		detailedParams["action"] = action
		params["action"] = action
		val company = merchantId
		detailedParams["company"] = company
		params["company"] = company
		val plateSkin = finePlateSkin
		detailedParams["skin"] = plateSkin
		params["skin"] = plateSkin
		detailedParams["messageId"] = messageId
		if (context !is AnalyticsContext) {
			val tracker = AnalyticsTracker.from(context)
			tracker.trackEvent("FinesView_Action", params)
			tracker.trackDetailedEvent("FinesView_Action", detailedParams)
		}
	}

	@Analytics
	override fun onShowPhotosClicked() {
		currentMeta?.run {
			view.showPhotos(photos)
		}

		val params = LinkedHashMap<String, String>()
		val detailedParams = LinkedHashMap<String, String>()
		val action = "showPhotosClicked"
		detailedParams["action"] = action
		params["action"] = action
		val company = merchantId
		detailedParams["company"] = company
		params["company"] = company
		val plateSkin = finePlateSkin
		detailedParams["skin"] = plateSkin
		params["skin"] = plateSkin
		detailedParams["messageId"] = messageId
		if (context !is AnalyticsContext) {
			val tracker = AnalyticsTracker.from(context)
			tracker.trackEvent("FinesView_Action", params)
			tracker.trackDetailedEvent("FinesView_Action", detailedParams)
		}
	}

	override fun saveState(out: Bundle) {
		// The stored flag is refreshed only while the content is visible; otherwise the last
		// stored or restored value is written, defaulting to false.
		if (view.isContentVisible()) {
			stateBundle.putBoolean("extra_is_fines_view_content_expanded", view.isExpanded())
		}
		out.putBoolean("extra_is_fines_view_content_expanded", stateBundle.getBoolean("extra_is_fines_view_content_expanded", false))
	}

	override fun restoreState(state: Bundle) {
		// Only fills stateBundle; the view picks the flag up on the next updateView.
		stateBundle.putBoolean("extra_is_fines_view_content_expanded", state.getBoolean("extra_is_fines_view_content_expanded", false))
	}

	private fun openPayPage(url: String) {
		val payFromLetterTestingQueryParameter = context.getString(R.string.pay_for_receipt_testing_get_parameter)
		// The testing parameter is joined with "&"; for example, "pay?id=1" and "t=1" give
		// "pay?id=1&t=1". An empty resource leaves the URL unchanged.
		val formattedUrl = if (TextUtils.isEmpty(payFromLetterTestingQueryParameter)) url else "$url&$payFromLetterTestingQueryParameter"
		view.openUrl(formattedUrl)
	}

	private fun isFinesAvailable(bill: MetaMailRuBill): Boolean {
		// Elvis binds tighter than &&, so each side falls back to false separately: a null amount
		// or a null deadline means no discount.
		return bill.amountWithDiscount?.isNotBlank() ?: false && bill.dateDeadlineDiscount?.run { !isExpired(this) } ?: false
	}

	private fun isExpired(dateDeadlineDiscount: String): Boolean {
		val timestampInSeconds = System.currentTimeMillis() / 1000
		return try {
			// Both values are in epoch seconds; for example, a deadline of 1000 checked at second
			// 1001 counts as expired. A deadline that cannot be parsed counts as not expired.
			timestampInSeconds > dateDeadlineDiscount.toLong()
		} catch (e: NumberFormatException) {
			LOG.w("Parsing date failed! Source value: " + dateDeadlineDiscount, e)
			false
		}
	}

	private fun formatDate(timestamp: String?): String {
		var result = ""
		// A null timestamp, or one that cannot be parsed, gives an empty string.
		timestamp?.run {
			val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
			result = try {
				// Seconds are scaled to milliseconds; for example, "86400" becomes 02.01.1970 when
				// the default time zone is UTC.
				format.format(Date(timestamp.toLong() * 1000))
			} catch (e: NumberFormatException) {
				LOG.w("Parsing date failed! Source value: $timestamp", e)
				""
			}
		}
		return result
	}

	override fun getConfigName(): String {
		return PayFromLetterPlate.FINES_VIEW.configName
	}

	// Keep stops code shrinking from removing or renaming these getters.
	@get:Keep
	private val finePlateSkin: String
		get() = skin.toString()

	@get:Keep
	private val merchantId: String
		get() = currentMeta?.merchantId ?: "unknown"

	@get:Keep
	private val messageId: String
		get() = infoProvider.messageId

	companion object {
		private val LOG = Log.getLog(FinesViewPresenterImpl::class.java)
	}
}
