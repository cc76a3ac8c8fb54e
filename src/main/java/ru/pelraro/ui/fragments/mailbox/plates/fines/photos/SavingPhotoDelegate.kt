package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import java.io.File

/**
 * Saves a fine's photo into a folder the user picked.
 */
interface SavingPhotoDelegate {
    fun copyImage(image: File, destinationDir: File)
}
