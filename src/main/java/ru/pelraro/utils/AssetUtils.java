/*
 * Reads a whole asset into memory and decodes it as text; the stream closes even when reading
 * fails.
 */
package ru.pelraro.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading the application's assets.
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    /**
     * @return the asset's text, read as UTF-8
     */
    public static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1. Decoding waits for all the bytes, so a
            // character split across chunks stays whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
