package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Where a loaded picture goes: an image view.
 */
public class ImageTarget {

    private final ImageView view;

    public ImageTarget(ImageView view) {
        this.view = view;
    }

    public void onLoaded(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
