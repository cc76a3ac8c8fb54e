package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * The access checks a request runs before it does its work. T is the concrete builder type, so
 * calls chain.
 */
public interface AccessControlled<T> {

    T withCustomProfile(MailboxProfile profile);

    T withoutAuthorizedAccessCheck();

    T withoutPinAccessCheck();

    T withAccessCallBack(AccessCallBackHolder callBackHolder);

    T withoutDataManagerCheck();

    T withFolderAccessCheck(long folderId);

    T withoutAllFoldersAccessCheck();

    T withoutAccessCheck(long folderId);

    /**
     * The work that runs once every check has passed.
     */
    interface Action {
        void run() throws AccessibilityException;
    }
}
