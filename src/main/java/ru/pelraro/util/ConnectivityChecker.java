package ru.pelraro.util;

/**
 * Tells whether the device is online.
 */
public interface ConnectivityChecker {

    boolean isOnline();
}
