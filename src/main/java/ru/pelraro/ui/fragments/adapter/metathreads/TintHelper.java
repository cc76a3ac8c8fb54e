package ru.pelraro.ui.fragments.adapter.metathreads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

/**
 * Tints icons.
 */
public final class TintHelper {

    private TintHelper() {
    }

    /**
     * Tints the drawable in place with the colour; mutate it first when it shares its state.
     */
    public static void applyTint(Drawable drawable, @ColorInt int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
