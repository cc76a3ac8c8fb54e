package ru.pelraro.logic.content;

/**
 * The app's holder of content, registered at start by {@code ContentHolderSetup}; it starts
 * empty. Nothing in these sources reads it yet.
 */
public class ContentHolder {
}
