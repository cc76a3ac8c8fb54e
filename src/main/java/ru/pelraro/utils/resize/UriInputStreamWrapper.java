/*
 * Keeps the uri as a string, which serializes, and parses it again on each open through the
 * content resolver.
 */
package ru.pelraro.utils.resize;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A picture another app gives by its uri, with the size it said (-1 when unknown).
 */
public class UriInputStreamWrapper implements InputStreamWrapper {

    private static final long serialVersionUID = 1L;

    private final String uri;
    private final long sizeHint;

    public UriInputStreamWrapper(String uri, long sizeHint) {
        this.uri = uri;
        this.sizeHint = sizeHint;
    }

    public long getSizeHint() {
        return sizeHint;
    }

    @Override
    public InputStream openStream(Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        // The resolver may return null instead of throwing; this turns that into
        // FileNotFoundException, so callers handle one failure path.
        if (in == null) {
            throw new FileNotFoundException(uri);
        }
        return in;
    }
}
