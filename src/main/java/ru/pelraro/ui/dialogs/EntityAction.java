package ru.pelraro.ui.dialogs;

import android.support.annotation.Nullable;

import ru.pelraro.ui.RequestCode;

/**
 * Actions on mails and threads. Each has a request code a mail and one a thread: the dialog that
 * does the action answers under it, so the host knows which action was done on what.
 */
public enum EntityAction {
    ARCHIVE(RequestCode.ARCHIVE_MAIL, RequestCode.ARCHIVE_THREAD),
    UNSUBSCRIBE(RequestCode.UNSUBSCRIBE_MAIL, RequestCode.UNSUBSCRIBE_THREAD),
    MOVE_TO_TRASH(RequestCode.MOVE_TO_TRASH_MAIL, RequestCode.MOVE_TO_TRASH_THREAD),
    DELETE(RequestCode.DELETE_MAIL, RequestCode.DELETE_THREAD),
    SPAM(RequestCode.SPAM_MAIL, RequestCode.SPAM_THREAD),
    UNSPAM(RequestCode.UNSPAM_MAIL, RequestCode.UNSPAM_THREAD);

    private final RequestCode mailCode;
    private final RequestCode threadCode;

    EntityAction(RequestCode mailCode, RequestCode threadCode) {
        this.mailCode = mailCode;
        this.threadCode = threadCode;
    }

    public RequestCode getCode(Entity entity) {
        return entity == Entity.THREAD ? threadCode : mailCode;
    }

    /**
     * The action whose code this is, or null for a code of no action.
     */
    @Nullable
    public static EntityAction from(RequestCode code) {
        for (EntityAction action : values()) {
            if (action.mailCode == code || action.threadCode == code) {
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
