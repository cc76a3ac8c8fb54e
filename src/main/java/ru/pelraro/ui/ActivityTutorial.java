package ru.pelraro.ui;

/**
 * The tutorial of a screen.
 */
public interface ActivityTutorial {
}
