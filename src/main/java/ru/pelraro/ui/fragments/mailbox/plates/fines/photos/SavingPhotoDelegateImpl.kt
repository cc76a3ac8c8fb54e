/*
 * Copies a photo file into a chosen folder on behalf of a mailbox fragment. The copy runs inside a
 * write-storage permission event rather than directly. The data manager's callback reports the
 * outcome as a toast, shown only while the fragment is attached.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.support.v4.app.Fragment
import android.widget.Toast
import aol.mail.login.app.R
import java.io.File
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent

class SavingPhotoDelegateImpl(private val fragment: BaseMailboxFragment) : SavingPhotoDelegate {
    override fun copyImage(image: File, destinationDir: File) {
        // The copy keeps the source's file name. For example, image "a.jpg" and folder
        // "/sdcard/Download" give target "/sdcard/Download/a.jpg".
        fragment.performAccessEvent(CopyFileEvent(fragment, image, File(destinationDir, image.name)))
    }

    private class CopyFileEvent(fragment: BaseMailboxFragment, private val source: File, private val target: File) : WriteExternalStoragePermissionCheckEvent<BaseMailboxFragment, DataManager.FileDownloadCallback>(fragment) {
        companion object {
            private const val serialVersionUID = -9016272018153286012L
        }

        @Throws(AccessibilityException::class)
        override fun access(holder: AccessCallBackHolder) {
            super.access(holder)
            // Runs only after the base access step, and passes this event along with the source
            // and target paths.
            dataManagerOrThrow.copyFile(source, target, this)
            onEventComplete()
        }

        override fun getCallHandler(fragment: BaseMailboxFragment): DataManager.FileDownloadCallback {
            return object : DataManager.FileDownloadCallback {
                override fun onDownloaded(file: File) {
                    // Reports the folder that now holds the file, taken from the delivered file's
                    // parent.
                    showFolderMessage(R.string.file_saved_in_folder, fragment, file.parentFile.absolutePath)
                }

                override fun onFinished() {
                    // Shows the error text with the target's folder when the copy finishes.
                    showFolderMessage(R.string.error_file_loading, fragment, target.parentFile.absolutePath)
                }

                private fun showFolderMessage(resId: Int, fragment: Fragment, path: String) {
                    // A detached fragment has no context to show a toast, so the message is
                    // dropped.
                    if (fragment.isAdded) {
                        Toast.makeText(fragment.context, fragment.getString(resId, path), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
