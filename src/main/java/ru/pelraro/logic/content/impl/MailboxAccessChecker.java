package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;

/**
 * The access checks a data manager request runs before it starts: the data manager must be
 * ready, then the pin and the authorization are checked when asked for (withPin, withAuth);
 * check() runs them, and a folder or a permission can then be checked as well.
 */
public class MailboxAccessChecker extends AccessValidator {

    private boolean authCheck;
    private boolean pinCheck;

    public MailboxAccessChecker(Context context, MailboxContext mailboxContext, DataManager dataManager) {
        super(context, mailboxContext, dataManager);
    }

    public MailboxAccessChecker withAuth() {
        authCheck = true;
        return this;
    }

    public MailboxAccessChecker withPin() {
        pinCheck = true;
        return this;
    }

    public MailboxAccessChecker check() throws AccessibilityException {
        checkDataManager();
        if (pinCheck) {
            checkPin();
        }
        if (authCheck) {
            checkAuth();
        }
        return this;
    }

    public MailboxAccessChecker checkFolder(MailBoxFolder folder) throws AccessibilityException {
        checkFolders(folder);
        return this;
    }

    public MailboxAccessChecker checkPermission(Permission permission) throws AccessibilityException {
        checkPermissions(permission);
        return this;
    }
}
