package ru.pelraro.utils;

import android.os.StatFs;

import java.io.File;

/**
 * Space on the device's storage.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * @return the bytes free for the application on the storage that holds {@code directory}
     */
    public static long getFreeSpace(File directory) {
        return new StatFs(directory.getAbsolutePath()).getAvailableBytes();
    }
}
