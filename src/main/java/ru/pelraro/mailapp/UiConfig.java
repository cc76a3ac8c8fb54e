package ru.pelraro.mailapp;

/**
 * The look the configuration asks for.
 */
public class UiConfig {

    private final String theme;

    public UiConfig(String theme) {
        this.theme = theme;
    }
}
