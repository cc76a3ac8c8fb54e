package ru.pelraro.utils;

import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;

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

    /**
     * The size for the user, in bytes, KB, MB or GB with one decimal ("1.2 MB").
     */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024d;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * The name with the characters file systems refuse ({@code \ / : * ? " < > |} and controls)
     * replaced by underscores.
     */
    public static String toValidFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /**
     * The MIME type of the file from its extension; with {@code probeContent}, from its first
     * bytes when the extension tells none; else {@code fallback}.
     */
    public static String getMimeType(File file, boolean probeContent, String fallback) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mimeType == null && probeContent) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                mimeType = URLConnection.guessContentTypeFromStream(in);
            } catch (IOException e) {
                mimeType = null;
            }
        }
        return mimeType != null ? mimeType : fallback;
    }
}
