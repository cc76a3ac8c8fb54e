/*
 * Connects a mail view fragment to an AbandonedCartPresenter. shouldShow checks the bill and the
 * configuration, show() asks the presenter to prepare data, and the presenter then calls
 * show(data), which builds an AbandonedCartView in the fragment's footer. The class also gives the
 * presenter the current bill meta and message id, and opens pay or order pages on its behalf.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View.VISIBLE
import ru.pelraro.arbiter.ArbiterCallback
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.navigation.NavigationRouter
import ru.pelraro.mailbox.cmd.CommandExecutors
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PlateFactory
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter.PlateInfoProvider
import ru.pelraro.ui.webview.PayForGameActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "AbandonedCartViewDelegate")
class AbandonedCartPlate(private val fragment: MailViewFragment) : AbandonedCartPresenter.View, PlateInfoProvider {
	/**
	 * Created during construction through PlateFactory, with this object passed as both the
	 * presenter's view and its info provider.
	 */
	private val presenter: AbandonedCartPresenter = createPresenter()
	private var view: AbandonedCartView? = null

	val shouldShow: Boolean
		get() {
			val locator = ConfigurationRepository.from(fragment.context)
			val configuration = locator.configuration
			val bill = currentMeta
			// Without bill meta the result is false and the presenter is never asked; otherwise
			// the configuration must list ABANDONED_CART_VIEW and the presenter must accept the
			// bill.
			return if (bill != null) {
				configuration.payFromLetterPlates.contains(PayFromLetterPlate.ABANDONED_CART_VIEW) && presenter.shouldShow(bill)
			} else false
		}

	/**
	 * Shows the cart plate of the mail's bill, when it has one to show.
	 */
	fun show() {
		if (shouldShow) {
			// Only prepares data here; the view is built later, when the presenter calls
			// show(data).
			presenter.prepareData()
		}
	}

	override fun show(data: AbandonedCartData) {
		val activity = fragment.activity
		// With no activity there is nothing to build the view in, so the data is dropped after a
		// warning.
		if (activity == null) {
			LOG.w("Fragment's activity is null!")
			return
		}
		view = AbandonedCartView(activity).apply {
			bindData(data)
			presenter = this@AbandonedCartPlate.presenter
		}
		// Index 0 places the plate first in the footer container.
		fragment.footerContainer.addView(view, 0)
	}

	val isVisible: Boolean
		get() = view?.visibility == VISIBLE

	override fun isStateSavable(): Boolean = isVisible

	override fun isExpanded(): Boolean = view?.isContentExpanded() ?: false

	override fun expand() {
		view?.expand()
	}

	override fun collapse() {
		view?.collapse()
	}

	override val currentMeta: MetaMailRuBill?
		get() = fragment.messageContent?.mailRuBillMeta

	override val messageId: String
		get() = fragment.messageId

	override fun openPayPage(url: String, showOrderUrl: String) {
		val intent = Intent(fragment.context, PayForGameActivity::class.java)
		intent.putExtra("extra_url", url)
		intent.putExtra("extra_show_order_url", showOrderUrl)
		fragment.activity?.startActivity(intent)
	}

	override fun openOrderPage(url: String) {
		// With no context nothing happens; the router's result is observed on the main thread, and
		// the callback starts the Intent it produced.
		fragment.context?.run {
			Locator.from(this)
					.locate(NavigationRouter::class.java)
					.route(url)
					.observe(CommandExecutors.mainThread(), OpenPayLinkCallback(this))
		}
	}

	fun onSaveInstanceState(out: Bundle) {
		presenter.saveState(out)
	}

	fun restoreState(state: Bundle) {
		presenter.restoreState(state)
	}

	private fun createPresenter(): AbandonedCartPresenter {
		return Locator.from(fragment.context).locate(PlateFactory::class.java).createAbandonedCartPresenter(this, this, fragment.context)
	}

	private class OpenPayLinkCallback constructor(private val context: Context) : ArbiterCallback<Intent>() {
		public override fun onDone(navigationResult: Intent?) {
			handleResult((navigationResult!!))
		}

		fun handleResult(result: Intent) {
			context.startActivity(result)
		}
	}

	companion object {
		private val LOG = Log.getLog(AbandonedCartPlate::class.java)
	}
}
