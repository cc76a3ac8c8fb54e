/*
 * Serves as both the view and the info provider of a ReceiptViewPresenterImpl. show() goes on only
 * when the mail has bill data, the configured plates include RECEIPT_VIEW and the presenter
 * accepts the data; bindModel then inserts a new ReceiptView at the top of the fragment's footer.
 * Pay actions open the given url in AuthorizedWebViewActivity under "extra_url". Saving and
 * restoring state are left to the presenter.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.webview.AuthorizedWebViewActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

/**
 * The receipt plate of the mail a mail view shows: it stands over the footer when the mail's bill
 * data is a receipt and the configuration has the receipt plate.
 */
@LogConfig(logLevel = Level.D, logTag = "ReceiptPlate")
class ReceiptPlate(private val fragment: MailViewFragment) : ReceiptViewPresenter.View, ReceiptViewPresenter.ReceiptInfoProvider {

    private var view: ReceiptView? = null
    /**
     * Built with the object, so the fragment must have a context when the plate is constructed, or
     * the !! throws.
     */
    private val presenter: ReceiptViewPresenter = ReceiptViewPresenterImpl(this, this, fragment.context!!)

    val isVisible: Boolean
        get() = view?.visibility == View.VISIBLE

    fun show() {
        val meta = getMeta() ?: return
        val configuration = ConfigurationRepository.from(fragment.context).configuration
        if (configuration.payFromLetterPlates.contains(PayFromLetterPlate.RECEIPT_VIEW) && presenter.shouldShow(meta)) {
            presenter.showPlate()
        }
    }

    override fun bindModel(model: ReceiptViewModel, showHint: Boolean) {
        // Without an activity no view is created, and the field keeps its earlier value.
        val activity = fragment.activity ?: run {
            LOG.w("Fragment's activity is null!")
            return
        }
        // Each call builds a fresh view wired to the same presenter and points the field at it.
        view = ReceiptView(activity).apply {
            presenter = this@ReceiptPlate.presenter
            this.model = model
        }
        // Index 0 places the plate above anything already in the footer.
        fragment.footerContainer.addView(view, 0)
        // Until the user has paid from a receipt once, the plate opens to show what it holds.
        if (showHint && !model.isExpanded) {
            view?.expand()
        }
    }

    override val isExpanded: Boolean
        get() = view?.isExpanded ?: false

    override val isAttached: Boolean
        get() = view?.isAttachedToWindow ?: false

    override fun expand() {
        view?.expand()
    }

    override fun collapse() {
        view?.collapse()
    }

    override fun onPaymentStarted() {
        // The payment page opens over the mail; the plate folds back.
        view?.collapse()
    }

    override fun showAttachment(attachId: String) {
        // attachId is matched against the mail's part ids; a missing part only logs a warning.
        val attach = fragment.findAttachByPartId(attachId)
        if (attach != null) {
            fragment.openAttachment(attach, 0)
        } else {
            LOG.w("No attachment $attachId in the mail")
        }
    }

    override fun showLinkReceipt(linkReceipt: String) {
        fragment.activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkReceipt)))
    }

    /**
     * attachId is not used; the plate opens the pay page from url alone, as openLink does while
     * ignoring linkReceipt.
     */
    override fun openAttachment(url: String?, attachId: String) {
        openPayPage(url)
    }

    override fun openLink(url: String?, linkReceipt: String) {
        openPayPage(url)
    }

    private fun openPayPage(url: String?) {
        // A bill without a url logs a warning and opens nothing.
        if (url == null) {
            LOG.w("The bill has no page to open")
            return
        }
        val intent = Intent(fragment.context, AuthorizedWebViewActivity::class.java)
        intent.putExtra("extra_url", url)
        fragment.activity?.startActivity(intent)
    }

    /**
     * Null when the fragment has no content yet or the content has no bill data; show() then
     * returns at once.
     */
    override fun getMeta(): MetaMailRuBill? = fragment.messageContent?.mailRuBillMeta

    override fun getEmail(): String = fragment.account

    override fun getMessageId(): String = fragment.messageId

    fun onSaveInstanceState(out: Bundle) {
        presenter.onSaveState(out)
    }

    fun restoreState(state: Bundle) {
        presenter.onRestoreState(state)
    }

    companion object {
        private val LOG = Log.getLog(ReceiptPlate::class.java)
    }
}
