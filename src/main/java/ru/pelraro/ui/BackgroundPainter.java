/*
 * Paints a screen's background picture view in a plain colour. The view, its context and the
 * colour resource are fixed when the painter is made, and apply() can be called any number of
 * times.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

/**
 * Paints a screen's background picture view in the screen's background colour.
 */
public class BackgroundPainter {

    private final Context context;
    private final ImageView view;
    private final int colorResId;

    private BackgroundPainter(Context context, ImageView view, int colorResId) {
        this.context = context;
        this.view = view;
        this.colorResId = colorResId;
    }

    public static BackgroundPainter create(Context context, ImageView view, int colorResId) {
        return new BackgroundPainter(context, view, colorResId);
    }

    /**
     * A missing view is left alone.
     */
    public void apply() {
        if (view != null) {
            // The image drawable is drawn over the background, so it is cleared first or the
            // colour would stay hidden.
            view.setImageDrawable(null);
            // ContextCompat resolves the colour resource to an ARGB value on all API levels.
            view.setBackgroundColor(ContextCompat.getColor(context, colorResId));
        }
    }
}
