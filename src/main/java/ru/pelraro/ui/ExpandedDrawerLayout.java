package ru.pelraro.ui;

import android.content.Context;
import android.util.AttributeSet;

import aol.mail.login.app.R;
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout;

/**
 * The mailbox's drawer layout, with the drawer's width and its top inset (under the status bar).
 */
public class ExpandedDrawerLayout extends DrawerLayout {

    public ExpandedDrawerLayout(Context context) {
        super(context);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The screen's width less the toolbar's height, at most the drawer's maximal width.
     */
    public static int getDrawerWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int toolbar = context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
        return Math.min(screenWidth - toolbar, context.getResources().getDimensionPixelSize(R.dimen.drawer_max_width));
    }

    /**
     * The height of the status bar the drawer reaches under.
     */
    public static int getTopInset(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
