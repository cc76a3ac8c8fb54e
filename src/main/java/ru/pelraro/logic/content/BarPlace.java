package ru.pelraro.logic.content;

/**
 * A toolbar whose actions the configuration may arrange.
 */
public enum BarPlace {
    MESSAGES_IN_THREAD_TOOLBAR
}
