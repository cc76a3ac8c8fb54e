package ru.pelraro.ui.fragments.view.quickactions.items;

import android.support.annotation.DrawableRes;
import android.view.View;

/**
 * One quick action: its icon and what a tap on it does.
 */
public class QuickAction {

    @DrawableRes
    private final int iconRes;
    private final View.OnClickListener onClickListener;

    public QuickAction(@DrawableRes int iconRes, View.OnClickListener onClickListener) {
        this.iconRes = iconRes;
        this.onClickListener = onClickListener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
