package ru.pelraro.ui.dialogs;

import ru.pelraro.ui.RequestCode;

/**
 * Actions on mails and threads.
 */
public enum EntityAction {
    ;

    /**
     * The action whose dialog answered with this request code (the code is the action's name with
     * "_DIALOG"); null for a code of no action.
     */
    public static EntityAction from(RequestCode requestCode) {
        for (EntityAction action : values()) {
            if ((action.name() + "_DIALOG").equals(requestCode.name())) {
                return action;
            }
        }
        return null;
    }

    /**
     * What an action is done on.
     */
    public enum Entity {
        MAIL,
        THREAD
    }
}
