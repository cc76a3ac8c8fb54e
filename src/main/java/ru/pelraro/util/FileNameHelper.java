package ru.pelraro.util;

/**
 * Parts of file names.
 */
public class FileNameHelper {

    /**
     * The extension of the name (after its last dot), or "" when it has none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
