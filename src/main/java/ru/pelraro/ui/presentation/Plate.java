package ru.pelraro.ui.presentation;

/**
 * A plate shown above a mail list.
 */
public interface Plate {

    /**
     * The plate's own id: under it a dismissed plate is remembered.
     */
    String getId();

    /**
     * Where the plate shows.
     */
    Object getLocation();
}
