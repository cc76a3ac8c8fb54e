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
    TAKE_PHOTO,
    FILE_FROM_ANOTHER_APP,
    FILE_FROM_GALLERY_BROWSER,
    SELECT_AVATAR_SOURCE,
    CROP_AVATAR,
    TERMINATE_SESSIONS,
    CLEAR_SPAM,
    CLEAR_BIN,
    LOGOUT,
    FACEBOOK_LIKE,
    PLUS_ONE,
    GET_EXTERNAL_STORAGE_PERMISSION,
    ADD_CONTACT,
    ATTACHMENTS_ACTIVITY,
    CANCEL_TRANSACTION,
    CHANGE_CATEGORY,
    CONTACT_INFO,
    CONTEXT_MENU,
    MOVE_DIALOG,
    NO_SPAM_DIALOG,
    REMOVE_DIALOG,
    REMOVE_FROM_TRASH_DIALOG,
    SAVE_ATTACHMENT,
    SAVE_ATTACHMENTS_TO_CLOUD,
    SAVE_TO_CLOUD,
    SPAM_DIALOG,
    CHANGE_CATEGORY_WITH_FILTER,
    UNSUBSCRIBE_MAIL,
    DELETE_FILTER,
    MOVE_TO_FOLDER,
    ADD_ADDRESS,
    FILTER_ADDED_SUCCESS,
    CHANGE_NAME,
    COLLECT_DEBUG_INFO,
    ARCHIVE_MAIL,
    ARCHIVE_THREAD,
    UNSUBSCRIBE_THREAD,
    MOVE_TO_TRASH_MAIL,
    MOVE_TO_TRASH_THREAD,
    DELETE_MAIL,
    DELETE_THREAD,
    SPAM_MAIL,
    SPAM_THREAD,
    UNSPAM_MAIL,
    UNSPAM_THREAD,
    PROGRESS,
    DELETE_DIALOG,
    ADVANCED_SEARCH_FOLDER,
    ADVANSED_SEARCH_TRANSACTION_CATEGORY,
    GET_SOUND_FILE;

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
