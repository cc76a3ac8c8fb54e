package ru.pelraro.ui.presentation;

/**
 * A plate shown above a mail list.
 */
public interface Plate {
}
