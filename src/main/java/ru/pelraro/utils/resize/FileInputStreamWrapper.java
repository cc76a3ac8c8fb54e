/*
 * Keeps only the file path, so it serializes into an intent and opens a new stream from that path
 * on each call; the context goes unused.
 */
package ru.pelraro.utils.resize;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A picture in a file of the device.
 */
public class FileInputStreamWrapper implements InputStreamWrapper {

    private static final long serialVersionUID = 1L;

    private final String path;

    public FileInputStreamWrapper(String path) {
        this.path = path;
    }

    @Override
    public InputStream openStream(Context context) throws IOException {
        return new FileInputStream(path);
    }
}
