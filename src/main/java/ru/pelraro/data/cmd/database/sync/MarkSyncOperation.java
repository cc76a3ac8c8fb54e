package ru.pelraro.data.cmd.database.sync;

/**
 * A mark put on all mails of a folder at once, synced with the server as one operation.
 */
public enum MarkSyncOperation {
    UNSET_UNREAD
}
