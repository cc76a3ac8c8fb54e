package ru.pelraro.ui.fragments.mailbox;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Shows a snackbar over a fragment's own view, for screens that show none for their fragments.
 */
public class SnackbarDispatcher {

    private final Fragment fragment;

    private SnackbarDispatcher(Fragment fragment) {
        this.fragment = fragment;
    }

    public static SnackbarDispatcher from(Fragment fragment) {
        return new SnackbarDispatcher(fragment);
    }

    /**
     * Does nothing while the fragment has no view.
     */
    public void showSnackbar(SearchDialogOption option) {
        View anchor = fragment.getView();
        if (anchor == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(anchor, option.getMessage(), option.getDuration());
        if (option.getActionListener() != null) {
            snackbar.setAction(option.getActionText(), option.getActionListener());
        }
        snackbar.show();
    }
}
