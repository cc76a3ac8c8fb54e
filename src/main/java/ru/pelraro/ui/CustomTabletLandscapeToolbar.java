package ru.pelraro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;

/**
 * The mailbox's toolbar over the list and the mail side by side: the list's controls (its menu
 * items) hide while a mail is shown.
 */
public class CustomTabletLandscapeToolbar extends CustomToolbar {

    public CustomTabletLandscapeToolbar(Context context) {
        super(context);
    }

    public CustomTabletLandscapeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabletLandscapeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListControlsVisible(boolean visible) {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }
}
