package ru.pelraro.utils.immerse;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The controls of a full-screen view (its toolbar and buttons), which hide while the content is
 * looked at and come back on request.
 */
public class ImmerseEffect {

    private static final long FADE_DURATION = 200;

    private final List<View> controls = new ArrayList<>();

    public static ImmerseEffect createDefault() {
        return new ImmerseEffect();
    }

    public void addControls(View... views) {
        for (View view : views) {
            if (view != null) {
                controls.add(view);
            }
        }
    }

    public boolean isControlsVisible() {
        for (View view : controls) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    public void showControls(boolean animate) {
        for (View view : controls) {
            view.setVisibility(View.VISIBLE);
            if (animate) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(FADE_DURATION).start();
            } else {
                view.setAlpha(1f);
            }
        }
    }
}
