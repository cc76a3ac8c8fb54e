/*
 * Tints every icon of a menu with the app's contrast colour so the icons stand out on the toolbar;
 * call prepare after the menu has been inflated.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;

import aol.mail.login.app.R;

/**
 * Gives the icons of a mail's toolbar menu the toolbar's contrast colour.
 */
public class MenuPreparer {

    private final Context context;

    public MenuPreparer(Context context) {
        this.context = context;
    }

    public void prepare(Menu menu) {
        // The colour is read again on each call, so it follows the current theme and resources of
        // the context.
        int color = ContextCompat.getColor(context, R.color.contrast_primary);
        // Only the menu's own items are visited; items inside submenus are left as they are.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other uses of the same icon resource, and wrap() lets the compat tint work on
                // older platform versions.
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, color);
                item.setIcon(icon);
            }
        }
    }
}
