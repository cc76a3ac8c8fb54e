package ru.pelraro.ui;

/**
 * A screen part that handles the back key before its activity does.
 */
public interface BackPressHandler {

    /**
     * @return whether the back press was handled here
     */
    boolean onBackPressed();
}
