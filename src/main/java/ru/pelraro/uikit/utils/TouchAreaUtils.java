package ru.pelraro.uikit.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Makes a small view easier to tap.
 */
public final class TouchAreaUtils {

    private TouchAreaUtils() {
    }

    /**
     * Once the view is laid out, its parent passes on taps within the given pixels around it.
     */
    public static void expandTouchArea(final View view, final int extraPx) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                area.left -= extraPx;
                area.top -= extraPx;
                area.right += extraPx;
                area.bottom += extraPx;
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }
}
