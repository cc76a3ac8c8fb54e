/*
 * Adds no behaviour: its three constructors only pass their arguments to the matching
 * AppCompatImageView ones, so it can be built in code or inflated from layouts.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An account's avatar in the drawer.
 */
public class AccountImageView extends AppCompatImageView {

    public AccountImageView(Context context) {
        super(context);
    }

    public AccountImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
