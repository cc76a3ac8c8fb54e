package ru.pelraro.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The directories of the application's storage on the device: its files and cache directories,
 * and the public downloads directory for what the user saves.
 */
public class AndroidDirectoryRepository implements DirectoryRepository {

    private final Context context;

    public AndroidDirectoryRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public File getDirectory() {
        return context.getFilesDir();
    }

    @Override
    public String getFilePath(String fileName) {
        return new File(getDirectory(), fileName).getAbsolutePath();
    }

    @Override
    public File getAttachDir() {
        return new File(context.getCacheDir(), "attaches");
    }

    @Override
    public File getSaveDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public File getPreviewsDir() {
        return new File(context.getCacheDir(), "previews");
    }

    @Override
    public File getResourceImagesDir() {
        return new File(getDirectory(), "resource_images");
    }
}
