package ru.pelraro.ui.presentation;

/**
 * Takes the events a shown item reports.
 */
public interface EventsAcceptor {

    enum Event {
        IMPRESSION
    }
}
