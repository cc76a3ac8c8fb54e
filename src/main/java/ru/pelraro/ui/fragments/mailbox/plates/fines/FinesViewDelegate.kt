/*
 * Connects a mail view fragment to the fines plate presenter: it decides whether the plate
 * applies, builds the plate view when the presenter supplies a model, and opens web pages and
 * photo screens on request. The presenter comes from the located PlateFactory at construction,
 * with this delegate passed as both its view and its info provider. Bill data and the message id
 * are always read live from the fragment. The plate view exists only after setModel has run, so
 * every view-dependent member falls back to false or does nothing until then.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Intent
import android.os.Bundle
import android.view.View
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PlateFactory
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter.PlateInfoProvider
import ru.pelraro.ui.fragments.mailbox.plates.fines.photos.FinesPhotoActivity
import ru.pelraro.ui.webview.AuthorizedWebViewActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "FinesViewDelegate", logLevel = Level.D)
class FinesViewDelegate(private val fragment: MailViewFragment)
    : PlateInfoProvider, FinesViewPresenter.View {

    private var view: FinesView? = null
    private val presenter: FinesViewPresenter = createPresenter()

    /**
     * True only when the configuration enables FINES_VIEW and the presenter accepts the current
     * bill meta. A message without bill meta gives false before the presenter is asked.
     */
    fun shouldShowFines(): Boolean {
        val configuration = ConfigurationRepository.from(fragment.context).configuration
        val billMeta = currentMeta ?: return false
        return configuration.payFromLetterPlates.contains(PayFromLetterPlate.FINES_VIEW) &&
                presenter.shouldShow(billMeta)
    }

    /**
     * Shows the fine plate of the mail's bill, when it has one to show.
     */
    fun show() {
        // The presenter is never asked to update a plate that the configuration or the bill rules
        // out.
        if (shouldShowFines()) {
            presenter.updateView()
        }
    }

    /**
     * False while no plate view has been built, because null never equals VISIBLE.
     */
    val isVisible: Boolean
        get() = view?.visibility == View.VISIBLE

    override fun isContentVisible(): Boolean = isVisible

    /**
     * Builds a new FinesView on each call and keeps the latest in the view field. It is inserted
     * at index 0 so it sits first in the footer. It is skipped with a warning when the fragment
     * has no activity.
     */
    override fun setModel(model: FinesViewModel) {
        val context = fragment.activity ?: run {
            log.w("Fragment's activity is null!")
            return
        }
        val view = FinesView(context)
        view.setModel(model)
        // Hands the shared presenter to the view so the plate's own clicks reach the same
        // presenter.
        view.presenter = presenter

        this.view = view
        fragment.footerContainer.addView(view, 0)
    }

    override fun isExpanded(): Boolean = view?.isExpanded() ?: false

    override fun expandContent() {
        view?.expand()
    }

    override fun collapseContent() {
        view?.collapse()
    }

    /**
     * The URL travels under "extra_url". Nothing starts if the fragment is not attached to an
     * activity.
     */
    override fun openUrl(url: String) {
        val intent = Intent(fragment.context, AuthorizedWebViewActivity::class.java)
        intent.putExtra("extra_url", url)
        fragment.activity?.startActivity(intent)
    }

    override fun showPhotos(photos: List<String>) {
        val intent = Intent(fragment.context, FinesPhotoActivity::class.java)
        // Sent as an array because FinesPhotoActivity reads it back with getStringArrayExtra.
        intent.putExtra(FinesPhotoActivity.LOADED_URLS_EXTRA, photos.toTypedArray())
        fragment.activity?.startActivity(intent)
    }

    /**
     * Null when the fragment has no message content or that content has no bill meta.
     */
    override val currentMeta: MetaMailRuBill?
        get() = fragment.messageContent?.mailRuBillMeta

    override val messageId: String
        get() = fragment.messageId

    /**
     * Only the presenter holds state worth keeping, so saving and restoring both go straight to
     * it.
     */
    fun onSaveInstanceState(out: Bundle) {
        presenter.saveState(out)
    }

    fun restoreState(state: Bundle) {
        presenter.restoreState(state)
    }

    private fun createPresenter(): FinesViewPresenter {
        return Locator.from(fragment.context)
                .locate(PlateFactory::class.java)
                .createFinesViewPresenter(this, this, fragment.context)
    }

    companion object {

        private val log = Log.getLog(FinesViewDelegate::class.java)
    }
}
