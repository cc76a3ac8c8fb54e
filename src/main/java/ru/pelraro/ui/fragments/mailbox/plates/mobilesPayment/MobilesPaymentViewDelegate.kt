/*
 * Connects a mail view fragment with the top-up plate. It decides from configuration and the
 * message's bill metadata whether the plate may be shown, builds MobilesPaymentView into the
 * fragment's footer when the presenter asks, and answers the presenter's questions about
 * visibility, expanded state, bill data and message id. The presenter is created while the
 * delegate is constructed, so the fragment's context must already be set at that point. Saving and
 * restoring state are passed straight on to the presenter.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Intent
import android.os.Bundle
import android.view.View
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PlateFactory
import ru.pelraro.ui.fragments.mailbox.plates.info.PlateInfoProvider
import ru.pelraro.ui.webview.AuthorizedWebViewActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "MobilesPaymentViewDelegate", logLevel = Level.D)
internal class MobilesPaymentViewDelegate(private val fragment: MailViewFragment) : PlateInfoProvider,
        MobilesPaymentPresenter.MobilesPaymentViewCallbacks {
    private var view: MobilesPaymentView? = null
    /**
     * The delegate passes itself as both the view callbacks and the info provider.
     */
    private val presenter: MobilesPaymentPresenter = createPresenter()

    fun isPaymentAvailable(): Boolean {
        val configuration = ConfigurationRepository.from(fragment.context).configuration
        // False when the message has no bill meta, when the configuration does not list this
        // plate, or when the presenter rejects the meta.
        return getBillMeta()?.let { billMeta ->
            configuration.payFromLetterPlates.contains(PayFromLetterPlate.MOBILES_PAYMENT_VIEW)
                    && presenter.shouldShow(billMeta)
        } ?: false
    }

    /**
     * Shows the top-up plate of the mail's bill, when it has one to show.
     */
    fun show() {
        if (isPaymentAvailable()) {
            presenter.showPlate()
        }
    }

    override fun addPlate(model: MobilesPaymentModel) {
        // Without an activity no plate is built; only a warning is logged.
        val activity = fragment.activity ?: return log.w("Fragment's activity is null!")
        view = MobilesPaymentView(activity).apply {
            setModel(model)
            // The presenter is set after setModel because binding the model does not use it, and
            // the click listeners need it only once clicked.
            presenter = this@MobilesPaymentViewDelegate.presenter
        }.also { contractView ->
            fragment.footerContainer.addView(contractView, 0)
        }
    }

    /**
     * False when no plate has been built.
     */
    override fun isVisible(): Boolean = view?.visibility == View.VISIBLE

    override fun isExpanded(): Boolean = view?.isExpanded() ?: false

    override fun collapse() {
        view?.expand()
    }

    override fun expand() {
        view?.collapse()
    }

    override fun getBillMeta(): MetaMailRuBill? = fragment.messageContent?.mailRuBillMeta

    override val messageId: String
        get() = fragment.messageId

    override fun openUrl(url: String) {
        val urlOpenIntent = Intent(fragment.context, AuthorizedWebViewActivity::class.java).apply {
            putExtra("extra_url", url)
        }
        // Nothing starts if the fragment has no activity.
        fragment.activity?.startActivity(urlOpenIntent)
    }

    fun onSaveInstanceState(out: Bundle) {
        presenter.saveState(out)
    }

    fun restoreState(state: Bundle) {
        presenter.restoreState(state)
    }

    private fun createPresenter(): MobilesPaymentPresenter {
        return Locator.from(fragment.context).locate(PlateFactory::class.java)
                .createMobilesPaymentPresenter(
                        this,
                        this@MobilesPaymentViewDelegate,
                        fragment.context
                )
    }

    companion object {
        private val log = Log.getLog(MobilesPaymentViewDelegate::class.java)
    }
}
