package ru.pelraro.logic.content;

import android.support.annotation.StringRes;

/**
 * A failed account request (phone change, account deletion, ...): its kind, the message to show
 * and the server's own description, if it sent one.
 */
public class RequestError {

    public enum Type {
        RETRY_LIMIT_EXCEEDED,
        ATTEMPTS_EXCEEDED,
        SERVER_ERROR,
        UNKNOWN
    }

    private final Type type;
    @StringRes
    private final int messageResId;
    private final String description;
    private final int code;

    public RequestError(Type type, @StringRes int messageResId, String description, int code) {
        this.type = type;
        this.messageResId = messageResId;
        this.description = description;
        this.code = code;
    }

    public Type getType() {
        return type;
    }

    @StringRes
    public int getMessageResId() {
        return messageResId;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "RequestError{" + type + ", code=" + code + ", " + description + "}";
    }
}
