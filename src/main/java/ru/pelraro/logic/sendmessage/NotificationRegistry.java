/*
 * Holds the header and type of the send notification being shown. Each method locks the registry,
 * so callers on different threads can read and change it.
 */
package ru.pelraro.logic.sendmessage;

import android.text.TextUtils;

/**
 * Which message, and in which state, holds the shared "sending" notification slot.
 */
class NotificationRegistry {

    private NotificationHeader header;
    private NotificationType type;

    synchronized NotificationType getType() {
        return type;
    }

    synchronized void setType(NotificationType type) {
        this.type = type;
    }

    synchronized void setHeader(NotificationHeader header) {
        this.header = header;
    }

    /**
     * True only when a header is set and both its message id and its login match; TextUtils.equals
     * counts two nulls as equal.
     */
    synchronized boolean isCurrent(String uniqMessageId, String login) {
        return header != null && TextUtils.equals(header.getUniqMessageId(), uniqMessageId)
                && TextUtils.equals(header.getLogin(), login);
    }

    synchronized void reset() {
        header = null;
        type = null;
    }
}
