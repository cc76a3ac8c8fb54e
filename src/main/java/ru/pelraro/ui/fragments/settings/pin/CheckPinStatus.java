package ru.pelraro.ui.fragments.settings.pin;

/**
 * The outcome of checking an entered PIN against the stored one.
 */
public enum CheckPinStatus {
    VALID, INVALID, ERROR
}
