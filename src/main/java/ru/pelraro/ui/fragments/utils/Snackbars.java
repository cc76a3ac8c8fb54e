/*
 * A small builder: with() wraps the activity, setAction() stores an optional runnable, and show()
 * builds a long snackbar on the activity's content view, adding the leave action only when a
 * runnable was set.
 */
package ru.pelraro.ui.fragments.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import aol.mail.login.app.R;

/**
 * Shows the screen's snackbar that offers to leave it; its action runs the given runnable.
 */
public final class Snackbars {

    private final Activity activity;
    private Runnable action;

    private Snackbars(Activity activity) {
        this.activity = activity;
    }

    public static Snackbars with(Activity activity) {
        return new Snackbars(activity);
    }

    public Snackbars setAction(Runnable action) {
        this.action = action;
        return this;
    }

    public void show() {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                R.string.snackbar_leave_screen, Snackbar.LENGTH_LONG);
        // Without a runnable the snackbar still appears, just with no action button; the click
        // listener reads the field when tapped.
        if (action != null) {
            snackbar.setAction(R.string.snackbar_leave_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
        snackbar.show();
    }
}
