package ru.pelraro.util;

import android.content.Context;

import java.io.File;

import ru.pelraro.utils.Locator;

/**
 * The directories where the application keeps its files.
 */
public interface DirectoryRepository {

    static DirectoryRepository from(Context context) {
        return Locator.from(context).locate(DirectoryRepository.class);
    }

    /**
     * The application's own directory; its other directories and files lie under it.
     */
    File getDirectory();

    /**
     * @return the path of the file named {@code fileName} in {@link #getDirectory()}
     */
    String getFilePath(String fileName);

    /**
     * Where attachments are loaded to for opening and sharing.
     */
    File getAttachDir();

    /**
     * Where attachments and mails are saved at the user's request (the device's downloads).
     */
    File getSaveDirectory();

    /**
     * Where file previews are cached.
     */
    File getPreviewsDir();

    /**
     * Where images of server-sent resources are cached.
     */
    File getResourceImagesDir();
}
