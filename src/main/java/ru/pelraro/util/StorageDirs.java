package ru.pelraro.util;

import android.content.Context;

import java.io.File;

/**
 * The application's cache directories, which are wiped when the last account goes.
 */
public class StorageDirs {

    private final Context context;

    private StorageDirs(Context context) {
        this.context = context.getApplicationContext();
    }

    public static StorageDirs from(Context context) {
        return new StorageDirs(context);
    }

    public File getCacheDir() {
        return context.getCacheDir();
    }

    /**
     * Where files are kept while they are being made (downloads, scaled images).
     */
    public File getTempDir() {
        return new File(context.getFilesDir(), "temp");
    }
}
