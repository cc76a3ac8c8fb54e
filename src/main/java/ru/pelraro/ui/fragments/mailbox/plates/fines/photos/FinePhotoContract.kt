package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.graphics.drawable.Drawable
import java.io.File

/**
 * A photo of a traffic fine: loaded from its address, then saved, or shared, as the user asks.
 */
interface FinePhotoContract {

    fun loadImage(imageUrl: String)

    fun saveToDownloads()

    /**
     * Asks the user for the folder to save the photo to.
     */
    fun showSavedMessage()

    fun saveTo(destinationDir: File)

    /**
     * Hands the photo to another app.
     */
    fun showFileOpener()

    fun cancelLoading()

    /**
     * The page that shows the photo.
     */
    interface View {

        fun setImage(drawable: Drawable)

        /**
         * Opens the folder picker.
         */
        fun openInBrowser()

        fun shareImage(image: File)

        fun showMessage(resId: Int)
    }
}
