/*
 * Checks that AccountManagerPinStorage saves a PIN into the data of the account added in setUp. A
 * second storage object, sharing no fields with the first, must accept the same PIN and reject
 * another.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The PIN lock keeps the PIN encrypted in the accounts' data and checks an entered PIN against it.
 */
@RunWith(RobolectricTestRunner.class)
public class PinStorageTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A single account of the app's type, with no password or user data, so nothing is stored
        // before the test.
        AccountManager.get(app).addAccountExplicitly(new Account("user@localhost", "aol.mail.login.app"), null, null);
    }

    @Test
    public void savedPinIsValidAfterRestartAndAnotherIsNot() {
        assertTrue(new AccountManagerPinStorage(app).savePin(new PinCode("1234")));

        // A fresh instance must read what the first one wrote, as after an app restart.
        AccountManagerPinStorage restarted = new AccountManagerPinStorage(app);
        assertEquals(CheckPinStatus.VALID, restarted.checkPin(new PinCode("1234")));
        assertEquals(CheckPinStatus.INVALID, restarted.checkPin(new PinCode("4321")));
    }
}
