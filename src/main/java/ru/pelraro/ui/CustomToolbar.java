/*
 * Subclasses the support Toolbar to find its title's text view and to tint its navigation (menu)
 * icon in a highlight colour. The highlight flag lives in a field and is applied again each time
 * an icon is set, so an icon set after setMenuHighlighted(true) comes out tinted too.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import aol.mail.login.app.R;

/**
 * The mailbox's toolbar: it gives its title's view, and its menu button can be highlighted.
 */
public class CustomToolbar extends Toolbar {

    /**
     * Read by applyMenuHighlight on every call, so it holds across icon changes.
     */
    private boolean menuHighlighted;

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view that shows the title; null while the toolbar has none.
     */
    public View getTitleView() {
        // The title view is found by its content: the first TextView child whose text equals
        // getTitle() is returned.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), getTitle())) {
                return child;
            }
        }
        return null;
    }

    /**
     * A highlighted menu button shows in the highlight colour.
     */
    public void setMenuHighlighted(boolean highlighted) {
        menuHighlighted = highlighted;
        applyMenuHighlight();
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(icon);
        // A newly set icon carries no filter yet; without this call a highlighted menu would lose
        // its colour whenever the icon is replaced.
        applyMenuHighlight();
    }

    private void applyMenuHighlight() {
        Drawable icon = getNavigationIcon();
        if (icon != null) {
            // mutate gives this icon its own state, so the colour filter doesn't reach other
            // drawables loaded from the same resource.
            icon.mutate();
            if (menuHighlighted) {
                // SRC_ATOP paints the colour only over the icon's opaque pixels, so its shape
                // stays.
                icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.toolbar_menu_highlight), PorterDuff.Mode.SRC_ATOP);
            } else {
                icon.clearColorFilter();
            }
        }
    }
}
