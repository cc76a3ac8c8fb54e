package ru.pelraro.registration.ui;

import aol.mail.login.app.R;

/**
 * A fault the registration form or the registration server finds, with the text that tells the
 * user. The server names a fault by the constant's name.
 */
public enum ErrorValue {
    FIRST_NAME_EMPTY(R.string.reg_error_first_name),
    LAST_NAME_EMPTY(R.string.reg_error_last_name),
    EMAIL_INVALID(R.string.reg_error_email_invalid),
    EMAIL_EXISTS(R.string.reg_error_email_exists),
    PHONE_NOT_CONFIRMED(R.string.reg_error_phone_not_confirmed),
    UNKNOWN(R.string.unknown_error);

    private final int textRes;

    ErrorValue(int textRes) {
        this.textRes = textRes;
    }

    public int getTextRes() {
        return textRes;
    }

    /**
     * The fault the server names; one this app does not know is UNKNOWN.
     */
    public static ErrorValue fromServer(String name) {
        for (ErrorValue value : values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
