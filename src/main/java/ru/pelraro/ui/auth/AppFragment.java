package ru.pelraro.ui.auth;

/**
 * The part of a screen that the screen's fragment keeps and talks to (its presenter): it lives as
 * long as the fragment does and drives the fragment's views through the view it is given.
 */
public interface AppFragment {
}
