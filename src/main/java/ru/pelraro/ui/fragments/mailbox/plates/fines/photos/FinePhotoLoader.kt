/*
 * Downloads an image URL through Glide as a file, copies it into the app's external cache, then
 * decodes that copy into a Drawable and hands it to the view. The copy kept in savedFile is what
 * the save, share and saved-message actions work on, and each of them does nothing until a load
 * has got that far. The request field always holds the latest Glide future, so cancelLoading stops
 * whichever stage is in flight. A failed download shows a no-connection or a generic message
 * depending on network state, while a failed decode always shows the generic one.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Environment
import aol.mail.login.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import ru.pelraro.utils.NetworkUtils2
import java.io.File

internal class FinePhotoLoader(val view: FinePhotoContract.View,
                               private val savingPhotoDelegate: SavingPhotoDelegate,
                               private val context: Context) : FinePhotoContract {

    /**
     * Starts as the download future and is replaced by the decode future once the file is copied,
     * so only the current stage can be cancelled.
     */
    private var request: FutureTarget<*>? = null
    /**
     * Null until copyToCache has copied a downloaded file; the save and share methods return early
     * while it is null.
     */
    private var savedFile: File? = null

    override fun loadImage(imageUrl: String) {
        request = loadImageAsFile(imageUrl, object : RequestListener<File> {
            override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (resource != null) {
                    copyToCache(resource, imageUrl)
                }
                // Returning true tells Glide the result was consumed here, so the submitted future
                // target is not given it.
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                reportLoadError(e)
                // Returning false lets Glide go on to notify the target of the failure as well.
                return false
            }
        })
    }

    private fun loadImageAsFile(imageUrl: String, listener: RequestListener<File>): FutureTarget<File> = Glide.with(context)
            .asFile()
            .load(imageUrl)
            .listener(listener)
            .submit()

    private fun loadImageAsDrawable(fineImg: File, listener: RequestListener<Drawable>): FutureTarget<Drawable> = Glide.with(context)
            .asDrawable()
            .load(fineImg)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
            .listener(listener)
            .submit()

    private fun copyToCache(resource: File, imageUrl: String) {
        // The same URL always maps to the same name, so reloading it overwrites the earlier copy.
        // For example, hash codes of -42 and 42 both give "Fine_42.jpeg", so two such URLs share
        // one file.
        val processCache = File(context.externalCacheDir, cacheFileName(imageUrl))
        savedFile = resource.copyTo(processCache, overwrite = true)
        // The decode reads the cache copy rather than Glide's own file, so the drawable shown and
        // the file later saved or shared are the same one.
        request = loadImageAsDrawable(processCache, object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (resource != null) {
                    view.setImage(resource)
                }
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                reportUnknownError(e)
                return false
            }
        })
    }

    private fun reportLoadError(e: Exception?) {
        // Connectivity is checked when the failure happens, and the exception is not inspected.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            view.showMessage(R.string.network_error_no_connection)
        } else {
            view.showMessage(R.string.unknown_error)
        }
    }

    private fun reportUnknownError(e: Exception?) {
        view.showMessage(R.string.unknown_error)
    }

    private fun cacheFileName(imageUrl: String) = "Fine_${Math.abs(imageUrl.hashCode())}.jpeg"

    override fun saveToDownloads() {
        // The local copy is a non-null value that the copy call can use directly.
        val savedFile = savedFile ?: return
        savingPhotoDelegate.copyImage(savedFile, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
    }

    override fun showSavedMessage() {
        if (savedFile != null) {
            view.openInBrowser()
        }
    }

    override fun saveTo(destinationDir: File) {
        val savedFile = savedFile ?: return
        savingPhotoDelegate.copyImage(savedFile, destinationDir)
    }

    override fun showFileOpener() {
        val savedFile = savedFile ?: return
        view.shareImage(savedFile)
    }

    override fun cancelLoading() {
        // Passing false does not interrupt a load that is already running.
        request?.cancel(false)
    }
}
