/*
 * Checks two access checks. AuthAccess must fail while the device has no account for the profile's
 * login and pass once one is added. FolderAccess must let a folder with no access type pass, and
 * refuse a folder with access type 1 until a login for that folder's id is stored in the mailbox
 * context.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.BaseMailboxContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AuthAndFolderAccessTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aProfileWithoutAccountIsDenied() throws Exception {
        MailboxContext mailbox = new BaseMailboxContext(new MailboxProfile("user@localhost"));
        try {
            new AuthAccess(app, mailbox).check();
            fail("no account on the device");
        } catch (AuthAccess.AuthAccessException e) {
            // The exception must carry the very profile object the context holds, as assertSame
            // compares references.
            assertSame(mailbox.getProfile(), e.getProfile());
        }
        AccountManager.get(app).addAccountExplicitly(new Account("user@localhost", "aol.mail.login.app"), null, null);
        new AuthAccess(app, mailbox).check();
    }

    @Test
    public void aRestrictedFolderNeedsItsLogin() throws Exception {
        MailboxContext mailbox = new BaseMailboxContext(new MailboxProfile("user@localhost"));
        MailBoxFolder folder = new MailBoxFolder("Private", 42);
        // With access type 1 this folder is refused; the folder built below without a type passes
        // the same check.
        folder.setAccessType(1);
        new FolderAccess(mailbox, new MailBoxFolder("Open", 43)).check();
        try {
            new FolderAccess(mailbox, folder).check();
            fail("the folder is locked");
        } catch (FolderAccess.FolderAccessException e) {
            assertEquals(Long.valueOf(42), e.getFolder().getId());
        }
        // The login is stored under folder id 42, the id of the locked folder, after which its
        // check must pass.
        mailbox.addFolderLogin(42, "secret");
        new FolderAccess(mailbox, folder).check();
    }
}
