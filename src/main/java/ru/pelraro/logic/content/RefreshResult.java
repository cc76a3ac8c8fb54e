package ru.pelraro.logic.content;

/**
 * The outcome of the last refresh of a list, shown by the list screen (error bar, retry).
 */
public enum RefreshResult {
    SUCCESS,
    IMAP_ACTIVATION_IN_PROGRESS,
    ERROR_CAN_RETRY,
    ERROR_UNEXPECTED,
    ERROR_NO_NETWORK
}
