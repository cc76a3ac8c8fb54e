/*
 * Guards a folder before its content is used: check throws FolderAccessException when the folder
 * is restricted and the mailbox context has no folder entry for its id, and returns quietly
 * otherwise.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Passes for an open folder, and for a restricted (password protected) folder that this mailbox
 * has logged in to.
 */
public class FolderAccess {

    private final MailboxContext mailboxContext;
    private final MailBoxFolder folder;

    public FolderAccess(MailboxContext mailboxContext, MailBoxFolder folder) {
        this.mailboxContext = mailboxContext;
        this.folder = folder;
    }

    public void check() throws FolderAccessException {
        // The context's lookup by id stands for the login; for an open folder && skips the lookup
        // entirely.
        if (folder.isAccessRestricted() && mailboxContext.getFolder(folder.getId()) == null) {
            throw new FolderAccessException(folder);
        }
    }

    public static class FolderAccessException extends AccessibilityException {
        private static final long serialVersionUID = -6281380866735436271L;
        private final MailBoxFolder folder;

        public FolderAccessException(MailBoxFolder folder) {
            super("No access to folder " + folder.getId());
            this.folder = folder;
        }

        public MailBoxFolder getFolder() {
            return folder;
        }
    }
}
