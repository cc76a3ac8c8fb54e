package ru.pelraro.ui;

/**
 * Told when the toolbar's home button is tapped.
 */
public interface HomeButtonListener {

    void onHomeButtonClicked();
}
