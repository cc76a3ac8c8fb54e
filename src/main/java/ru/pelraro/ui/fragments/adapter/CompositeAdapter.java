package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * The drawer's list: the folders, then the cloud, progress and refresh rows, then the drawer's
 * items.
 */
public class CompositeAdapter extends SectionedAdapter {

    private final Context context;

    public CompositeAdapter(Context context) {
        this.context = context;
    }

    /**
     * A row that runs its action when tapped.
     */
    public static class ActionItem {

        @StringRes
        public final int title;
        @DrawableRes
        public final int icon;
        public final Runnable action;

        public ActionItem(@StringRes int title, @DrawableRes int icon, Runnable action) {
            this.title = title;
            this.icon = icon;
            this.action = action;
        }
    }
}
