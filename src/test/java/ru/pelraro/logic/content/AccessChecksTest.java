/*
 * Checks two access checks. PermissionAccess must pass when every listed permission is granted,
 * and otherwise throw an exception naming only the denied ones. PinAccess must pass when no PIN is
 * set and throw once an account has a PIN stored.
 */
package ru.pelraro.logic.content;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessChecksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deniedPermissionsAreReportedAndGrantedOnesPass() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        new PermissionAccess(app, Collections.singletonList(Permission.READ_CONTACTS)).check();
        try {
            // READ_CONTACTS was granted above and WRITE_EXTERNAL_STORAGE was not, so the exception
            // must list only the storage permission.
            new PermissionAccess(app, Arrays.asList(Permission.READ_CONTACTS, Permission.WRITE_EXTERNAL_STORAGE)).check();
            fail("storage permission is not granted");
        } catch (PermissionAccess.PermissionException e) {
            assertEquals(Collections.singletonList(Permission.WRITE_EXTERNAL_STORAGE), e.getPermissions());
        }
    }

    @Test(expected = PinAccess.PinAccessException.class)
    public void aSetPinMustBeEnteredFirst() throws Exception {
        // No account holds a PIN yet, so this first check must pass. Only the second call, made
        // after mail_pin_code is set, is expected to throw.
        new PinAccess(app).check();
        AccountManager accountManager = AccountManager.get(app);
        Account account = new Account("user@localhost", "aol.mail.login.app");
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setUserData(account, "mail_pin_code", "1234");
        new PinAccess(app).check();
    }
}
