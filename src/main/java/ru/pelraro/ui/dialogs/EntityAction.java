package ru.pelraro.ui.dialogs;

/**
 * Actions on mails and threads.
 */
public enum EntityAction {
    ;

    /**
     * What an action is done on.
     */
    public enum Entity {
        MAIL,
        THREAD
    }
}
