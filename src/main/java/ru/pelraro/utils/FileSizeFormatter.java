package ru.pelraro.utils;

import java.io.File;

/**
 * Files of the application.
 */
public final class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    /**
     * The log file in the directory {@code directory}.
     */
    public static File getLogFile(File directory) {
        return new File(new File(directory, "logs"), "log.txt");
    }

    /**
     * Deletes the file if it is there.
     *
     * @return whether the file is gone
     */
    public static boolean delete(File file) {
        return file == null || !file.exists() || file.delete();
    }
}
