package ru.pelraro.uikit.view;

/**
 * The fonts the app's texts use, by the platform's family names (Roboto is its sans-serif).
 */
public final class Fonts {

    public static final String ROBOTO_REGULAR_TTF = "sans-serif";
    public static final String FONT_ROBOTO_MEDIUM = "sans-serif-medium";

    private Fonts() {
    }
}
