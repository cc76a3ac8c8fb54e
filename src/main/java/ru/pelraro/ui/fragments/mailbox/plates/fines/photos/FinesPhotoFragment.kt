/*
 * Displays one fine photo, loaded from the URL in its arguments, and offers toolbar actions on it.
 * The work is done by a FinePhotoLoader presenter, which calls back into this fragment to set the
 * image or show a message. Copying goes through SavingPhotoDelegateImpl. Picking a target folder
 * runs through a write-storage permission event, which opens the folder browser. The chosen folder
 * comes back in onRequestResult and is handed to the presenter's saveTo. Loading starts once the
 * view exists and is cancelled when the view is destroyed.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import aol.mail.login.app.R
import java.io.File
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.ContentPlaceholder
import ru.pelraro.logic.share.MailFileProvider
import ru.pelraro.ui.MailFileBrowserActivity
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent
import ru.pelraro.ui.fragments.view.ImageTransformerView

class FinesPhotoFragment :
        BaseMailboxFragment(), FinePhotoContract.View {
    companion object {
        private const val URL_EXTRA = "url_extra"

        /**
         * The URL is stored in the arguments rather than a field so it survives the fragment being
         * recreated.
         */
        fun newInstance(url: String): FinesPhotoFragment {
            val fragment = FinesPhotoFragment()
            val arguments = Bundle()
            arguments.putString(URL_EXTRA, url)
            fragment.arguments = arguments
            return fragment
        }
    }

    private lateinit var presenter: FinePhotoContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val savingPhotoDelegate: SavingPhotoDelegate =
                SavingPhotoDelegateImpl(this)
        // The presenter gets this fragment as its view, plus the saving delegate that routes
        // copies through permission events.
        presenter = FinePhotoLoader(this, savingPhotoDelegate, context ?: return)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fines_photo_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment made without newInstance has no URL and fails here with
        // IllegalArgumentException.
        val url = arguments?.getString(URL_EXTRA)
                ?: throw IllegalArgumentException("You have to pass URL extra!")
        presenter.loadImage(url)
    }

    override fun onDestroyView() {
        // Stops loading before the view is torn down, so the loader's callbacks no longer target
        // this view.
        presenter.cancelLoading()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.toolbar_action_save_photo -> {
                presenter.saveToDownloads()
                return true
            }
            R.id.toolbar_action_save_as -> {
                presenter.showSavedMessage()
                return true
            }
            R.id.toolbar_action_share -> {
                presenter.showFileOpener()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fines_photo_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun setImage(drawable: Drawable) {
        // Skipped when the fragment is detached, so a late result from the loader is ignored.
        if (isAdded) {
            showImage()
            view!!.findViewById<ImageTransformerView>(ru.pelraro.mailapp.R.id.image)
                    .setDrawable(drawable)
        }

    }

    /**
     * Despite the name, this requests write-storage access through an event whose access step
     * opens the folder picker.
     */
    override fun openInBrowser() {
        performAccessEvent(OpenBrowserActivityEvent(this@FinesPhotoFragment))
    }

    override fun shareImage(image: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // The file is shared as a content URI from MailFileProvider so the receiving app can read
        // it. The chooser lets the user pick that app.
        intent.putExtra(Intent.EXTRA_STREAM, MailFileProvider.getUri(context, image))
        intent.type = "image/*"
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
    }

    override fun showMessage(resId: Int) {
        if (isAdded) {
            showImage()
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Switches from the loading state to the loaded state. It is called both on success and when a
     * message is shown.
     */
    private fun showImage() {
        view!!.findViewById<ProgressBar>(ru.pelraro.mailapp.R.id.progress)
                .visibility = View.GONE
        view!!.findViewById<ImageTransformerView>(ru.pelraro.mailapp.R.id.image)
                .visibility = View.VISIBLE
    }

    /**
     * Serializable event, as its serialVersionUID shows. It is run by performAccessEvent and holds
     * the fragment as owner.
     */
    private class OpenBrowserActivityEvent
    internal constructor(fragment: FinesPhotoFragment) : WriteExternalStoragePermissionCheckEvent<FinesPhotoFragment, ContentPlaceholder>(fragment) {

        companion object {

            private const val serialVersionUID = 3173827214853699163L
        }

        @Throws(AccessibilityException::class)
        override fun access(holder: AccessCallBackHolder) {
            super.access(holder)
            // Runs after the base access step. If the owner fragment is gone, no picker is shown,
            // but the event is still completed.
            owner?.showFolderPicker()
            onEventComplete()
        }

        // No callback is needed for this event, so it returns a placeholder.
        override fun getCallHandler(owner: FinesPhotoFragment) = ContentPlaceholder()
    }

    private fun showFolderPicker() {
        val attachmentIntent = Intent(activity, MailFileBrowserActivity::class.java)
        // Asks the browser to offer folders only. The result comes back under SAVE_ATTACHMENT.
        attachmentIntent.putExtra("extra_only_folder", true)
        startActivityForResult(attachmentIntent, RequestCode.SAVE_ATTACHMENT.id())
        activity?.overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity)
    }

    override fun onRequestResult(requestCode: RequestCode, resultCode: Int, data: Intent?) {
        super.onRequestResult(requestCode, resultCode, data)
        // Only a confirmed folder choice starts a save. A cancelled picker does nothing.
        if (requestCode === RequestCode.SAVE_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            val folderForSave = data?.getStringExtra("EXT_FOLDER_FOR_SAVE")
            presenter.saveTo(File(folderForSave))
        }
    }
}
