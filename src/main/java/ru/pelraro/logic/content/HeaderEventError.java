package ru.pelraro.logic.content;

/**
 * Why a folder or message list refresh did not deliver new content.
 */
public enum HeaderEventError {
    NULL,
    CANCELED,
    NOT_MODIFIED,
    NO_EXECUTED,
    FOLDER_ACCESS_DENIED,
    IMAP_ACTIVATION_NOT_READY,
    ERROR_RETRY_LIMIT_EXCEEDED,
    ERROR,
    UNDEFINED;

    /**
     * A failure of the command itself, which another attempt may get past.
     */
    public boolean isCommandError() {
        return this == NULL || this == ERROR || this == UNDEFINED;
    }
}
