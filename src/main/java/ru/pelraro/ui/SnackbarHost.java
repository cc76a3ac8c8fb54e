package ru.pelraro.ui;

import android.view.View;

import ru.pelraro.logic.content.SnackbarUpdater;

/**
 * A screen that shows snackbars for its fragments.
 */
public interface SnackbarHost {

    SnackbarUpdater getSnackbarUpdater();

    /**
     * The content on screen (the mail view or the list), which snackbars show over.
     */
    View getActiveContentView();
}
