package ru.pelraro.ui.fragments.utils;

import android.view.View;

/**
 * Shows and hides a panel of a screen; each call tells whether the panel changed.
 */
public class FragmentUtils {

    private final View view;

    public FragmentUtils(View view) {
        this.view = view;
    }

    public boolean show() {
        if (view.getVisibility() == View.VISIBLE) {
            return false;
        }
        view.setVisibility(View.VISIBLE);
        return true;
    }

    public boolean hide() {
        if (view.getVisibility() == View.GONE) {
            return false;
        }
        view.setVisibility(View.GONE);
        return true;
    }
}
