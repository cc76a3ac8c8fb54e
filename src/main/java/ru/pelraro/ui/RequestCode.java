package ru.pelraro.ui;

/**
 * The request codes the screens start each other and their dialogs with.
 */
public enum RequestCode {
    UNKNOWN,
    VALIDATE_PIN,
    VALIDATE_PIN_BEFORE_ENTER_SETTINGS,
    GET_FINGERPRINT_PERMISSION,
    CANCEL_LOADING,
    TERMINATE_SESSIONS,
    CLEAR_SPAM,
    CLEAR_BIN,
    LOGOUT,
    FACEBOOK_LIKE,
    PLUS_ONE,
    GET_EXTERNAL_STORAGE_PERMISSION,
    COLLECT_DEBUG_INFO;

    /**
     * The code of the id; an id of no code is UNKNOWN.
     */
    public static RequestCode from(int id) {
        return id >= 0 && id < values().length ? values()[id] : UNKNOWN;
    }

    /**
     * The code passed to startActivityForResult and back to onActivityResult.
     */
    public int id() {
        return ordinal();
    }
}
