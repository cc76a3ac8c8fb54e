package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files no larger than needed: the file is sampled down by powers of two while it
 * stays at least the requested size.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * Null when the file is no picture.
     */
    public static Bitmap decodeFile(String path, int width, int height) throws DecodeBitmapFileMemoryError.HolderException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            throw new DecodeBitmapFileMemoryError.HolderException(new DecodeBitmapFileMemoryError.Builder(path, width, height, e));
        }
    }
}
