package ru.pelraro.ui.fragments.utils;

/**
 * Helps a screen with its views; the mail view keeps one.
 */
public class ViewHelper {
}
