package ru.pelraro.logic.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.Transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AuthAndFolderAccessTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aProfileWithoutAccountIsDenied() throws Exception {
        Mailbox mailbox = new Mailbox(new MailboxProfile("user@localhost"));
        try {
            new AuthAccess(app, mailbox).check();
            fail("no account on the device");
        } catch (AuthAccess.AuthAccessException e) {
            assertSame(mailbox.getProfile(), e.getProfile());
        }
        AccountManager.get(app).addAccountExplicitly(new Account("user@localhost", "aol.mail.login.app"), null, null);
        new AuthAccess(app, mailbox).check();
    }

    @Test
    public void aRestrictedFolderNeedsItsLogin() throws Exception {
        Mailbox mailbox = new Mailbox(new MailboxProfile("user@localhost"));
        MailBoxFolder folder = new MailBoxFolder("Private", 42);
        folder.setAccessType(1);
        new FolderAccess(mailbox, new MailBoxFolder("Open", 43)).check();
        try {
            new FolderAccess(mailbox, folder).check();
            fail("the folder is locked");
        } catch (FolderAccess.FolderAccessException e) {
            assertEquals(Long.valueOf(42), e.getFolder().getId());
        }
        mailbox.updateFolderName(42, "secret");
        new FolderAccess(mailbox, folder).check();
    }

    /**
     * The mailbox state the checks read: the profile and the folder logins.
     */
    private static class Mailbox implements MailboxContext {
        private final MailboxProfile profile;
        private final Map<Long, FolderInfo> folderLogins = new HashMap<>();

        Mailbox(MailboxProfile profile) {
            this.profile = profile;
        }

        @Override
        public Transport getTransport() {
            return null;
        }

        @Override
        public FolderInfo getFolder(long folderId) {
            return folderLogins.get(folderId);
        }

        @Override
        public void updateFolderName(long folderId, String newName) {
            folderLogins.put(folderId, new FolderInfo(folderId, newName));
        }

        @Override
        public <P> boolean executeCommand(ContactsCommand<P> contactsCommand, P... params) {
            return false;
        }

        @Override
        public MailboxProfile getProfile() {
            return profile;
        }

        @Override
        public void setActiveFolder(long currentFolder) {
        }

        @Override
        public long getActiveFolderId() {
            return 0;
        }

        @Override
        public boolean isAuthorized() {
            return !folderLogins.isEmpty();
        }

        @Override
        public void clearSession() {
            folderLogins.clear();
        }
    }
}
