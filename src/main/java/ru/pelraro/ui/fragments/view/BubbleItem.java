package ru.pelraro.ui.fragments.view;

/**
 * An item shown as a bubble: its text.
 */
public interface BubbleItem {

    String getDisplayText();
}
