package ru.pelraro.ui.fragments.view;

/**
 * An item a list screen shows.
 */
public interface ViewItem {
}
