package ru.pelraro.ui.fragments.adapter;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Shows an ad banner in the mail view's content.
 */
public interface ContentAdapter extends FooterAdapter {

    /**
     * Tells where a view of the banner stands on the screen.
     */
    interface BoundsProvider {
        void getBounds(@NonNull View view, @NonNull RectF bounds);
    }
}
