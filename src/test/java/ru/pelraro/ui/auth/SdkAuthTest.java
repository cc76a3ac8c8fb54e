/*
 * Registers two accounts of the app's type, opens the account picker and finds its dialog by the
 * tag "account_dialog". It then clicks bob's row in the dialog's list. It checks that the picker
 * finishes with RESULT_OK and with bob's name under AccountManager.KEY_ACCOUNT_NAME in the result
 * intent.
 */
package ru.pelraro.ui.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app signs in with an account of this app: the picker lists the accounts on the device
 * and hands the chosen one back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAuthTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePickerHandsBackTheChosenAccount() {
        AccountManager accounts = AccountManager.get(app);
        accounts.addAccountExplicitly(new Account("alice@localhost", "aol.mail.login.app"), "alice-pass", null);
        accounts.addAccountExplicitly(new Account("bob@localhost", "aol.mail.login.app"), "bob-pass", null);

        SdkAuthActivity picker = Robolectric.buildActivity(SdkAuthActivity.class).setup().get();
        // The picker's dialog fragment is looked up by tag right after this, so the work posted
        // during setup must run first.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("account_dialog");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Only the count of items is asserted, not their order, so this finds bob's index: if item
        // 0 is not bob, bob is item 1.
        int bob = ((Account) list.getAdapter().getItem(0)).name.equals("bob@localhost") ? 0 : 1;
        // The row view comes from the adapter itself, and both the position and the id are bob's
        // index, as the list would pass them on a real tap.
        list.performItemClick(list.getAdapter().getView(bob, null, list), bob, bob);
        // Lets the work posted by the click run before the result code and intent are read.
        ShadowLooper.idleMainLooper();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("bob@localhost", shadowOf(picker).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }
}
