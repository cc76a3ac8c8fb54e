/*
 * Static factories for the RequestError values the data manager reports, each pairing a type with
 * its message resource.
 */
package ru.pelraro.logic.content;

import aol.mail.login.app.R;

/**
 * The request errors the data manager reports.
 */
public final class RequestErrors {

    /**
     * Not instantiated; only the static factories are used.
     */
    private RequestErrors() {
    }

    public static RequestError retryLimitExceeded() {
        return new RequestError(RequestError.Type.RETRY_LIMIT_EXCEEDED, R.string.request_error_retry_limit, null, 0);
    }

    public static RequestError attemptsExceeded() {
        return new RequestError(RequestError.Type.ATTEMPTS_EXCEEDED, R.string.request_error_attempts_exceeded, null, 0);
    }

    /**
     * Only server errors carry the server's description and code; the other factories pass null
     * and 0.
     */
    public static RequestError serverError(String description, int code) {
        return new RequestError(RequestError.Type.SERVER_ERROR, R.string.request_error_server, description, code);
    }

    public static RequestError unknownError() {
        return new RequestError(RequestError.Type.UNKNOWN, R.string.request_error_unknown, null, 0);
    }
}
