package ru.pelraro.data.cmd.server;

/**
 * Who started a request: the user by hand, the app in its usual course, or a background sync.
 */
public enum RequestInitiator {
    MANUAL,
    STANDARD,
    BACKGROUND
}
