/*
 * Exercises the PIN lock with Robolectric. It covers setting a PIN twice on SetPinActivity,
 * checking it on PinValidateActivity, the mailbox asking for it on start and on return, lock-out
 * after wrong entries followed by log-out, and fingerprint entry. Each test starts with one
 * account in AccountManager. enter types a PIN and then twice waits for the Arbiter and drains the
 * main looper, so the screen's reaction is visible. mailboxWithPinSet and openAndBack drive
 * activity lifecycles by hand in device order, so that leaving the app can be told apart from
 * moving between its screens. Tests that start a mail server stop it in finally.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import android.support.v7.widget.RecyclerView;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PIN lock: a PIN set on the PIN settings screen (entered twice) is kept encrypted with the
 * account; the app's screens ask for it (again when the app comes back, not between its screens),
 * the validation screen refuses a wrong PIN and lets the right one in to the app's data; locked
 * out, the user may log out, which removes the account and starts the app again (with another
 * account left, without the PIN at that account's mailbox).
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void account() {
        // One account exists before each test; the tests read its "mail_pin_code" user data with
        // this same name and type.
        AccountManager.get(app).addAccountExplicitly(new Account("alice@localhost", "aol.mail.login.app"), "alice-pass", null);
    }

    /**
     * Setting the text alone triggers the screen's handling, with no button press. Two rounds of
     * waiting and draining cover work that posts back to the main thread and may start more
     * background work.
     */
    private void enter(Activity activity, String pin) throws Exception {
        ((EditText) activity.findViewById(R.id.pin_input)).setText(pin);
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setThePinThenAWrongOneIsRefusedAndTheRightOneLetsIn() throws Exception {
        SetPinActivity settings = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        enter(settings, "1234");
        // After the first entry the title switches to the re-enter prompt, and a matching second
        // entry finishes the screen with RESULT_OK.
        assertEquals(app.getString(R.string.reenter_pin), ((TextView) settings.findViewById(R.id.pin_title)).getText().toString());
        enter(settings, "1234");
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        String stored = AccountManager.get(app).getUserData(new Account("alice@localhost", "aol.mail.login.app"), "mail_pin_code");
        // The stored user data must differ from the typed PIN.
        assertNotEquals("1234", stored);

        PinValidateActivity validate = Robolectric.buildActivity(PinValidateActivity.class).setup().get();
        enter(validate, "4321");
        // With a wrong PIN the title shows the incorrect-PIN text and the screen stays open for
        // another try.
        assertEquals(app.getString(R.string.error_incorrect_pin), ((TextView) validate.findViewById(R.id.pin_title)).getText().toString());
        assertFalse(validate.isFinishing());

        enter(validate, "1234");
        assertTrue(validate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
    }

    /**
     * Sets the PIN from its settings entry, leaves the app (Home), then starts it: the mailbox it
     * opens.
     */
    private ActivityController<SlideStackActivity> mailboxWithPinSet() throws Exception {
        // The PIN screen is opened through the settings' "pin" entry intent. After the two entries
        // it is paused and stopped, as when leaving with Home.
        ActivityController<SetPinActivity> settings = Robolectric.buildActivity(SetPinActivity.class, SettingsEntry.open("pin")).setup();
        enter(settings.get(), "1234");
        enter(settings.get(), "1234");
        settings.pause().stop();
        // The mailbox is built from the intent the splash screen started, and
        // TestMailServer.settle runs before it is returned.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ActivityController<SlideStackActivity> mailbox = Robolectric.buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        TestMailServer.settle(app, 3);
        return mailbox;
    }

    /**
     * Opens the screen of the intent over the mailbox (the right PIN entered there, if it is the PIN
     * screen) and goes back to the mailbox, each screen paused, stopped and resumed as on a device:
     * back in the mailbox, no PIN is asked.
     */
    private void openAndBack(ActivityController<SlideStackActivity> mailbox, Intent intent) throws Exception {
        // Clears earlier start records, so the final check sees only what the mailbox starts after
        // returning.
        shadowOf(app).clearNextStartedActivities();
        // Lifecycle order follows a device. On the way out the mailbox pauses, the other screen is
        // created and resumed, then the mailbox stops. On the way back the other screen pauses,
        // the mailbox restarts and resumes, and then the other screen stops.
        mailbox.pause();
        ActivityController<? extends Activity> other = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        mailbox.stop();
        boolean pin = other.get() instanceof PinValidateActivity;
        if (pin) {
            enter(other.get(), "1234");
        }
        other.pause();
        mailbox.restart();
        if (pin) {
            // The PIN screen's result code is handed to the mailbox before it resumes, where
            // onActivityResult would arrive on a device.
            shadowOf(mailbox.get()).receiveResult(intent, shadowOf(other.get()).getResultCode(), null);
        }
        mailbox.resume();
        other.stop();
        TestMailServer.settle(app, 3);
        // No activity started for a result means the mailbox did not ask for the PIN again.
        assertNull(shadowOf(mailbox.get()).getNextStartedActivityForResult());
    }

    @Test
    public void theAppAsksForThePinAndTheRightOneOpensTheMailboxWithItsMails() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signInAsCurrent(app, server, "alice@localhost", "alice-pass");
            // With threads off, the list's item count equals the number of mails.
            ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
            SlideStackActivity mailbox = mailboxWithPinSet().get();
            RecyclerView list = mailbox.findViewById(R.id.recycler_view);
            // While locked, the list stays empty and the PIN screen is requested for a result.
            assertEquals(0, list.getAdapter().getItemCount());
            ShadowActivity.IntentForResult ask = shadowOf(mailbox).getNextStartedActivityForResult();
            assertEquals(PinValidateActivity.class.getName(), ask.intent.getComponent().getClassName());

            PinValidateActivity validate = Robolectric.buildActivity(PinValidateActivity.class, ask.intent).setup().get();
            enter(validate, "1234");
            // Passing the validation result back is what unlocks the mailbox; after settling, the
            // list holds three items.
            shadowOf(mailbox).receiveResult(ask.intent, shadowOf(validate).getResultCode(), null);
            TestMailServer.settle(app, 3);

            assertFalse(mailbox.isFinishing());
            assertEquals(3, list.getAdapter().getItemCount());
            assertTrue(AccountManager.get(app).getUserData(new Account("alice@localhost", "aol.mail.login.app"), "mail_pin_code") != null);
        } finally {
            TestMailServer.stop(server);
        }
    }

    @Test
    public void leftAndResumedTheAppAsksForThePinAgainButNotBetweenItsScreens() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signInAsCurrent(app, server, "alice@localhost", "alice-pass");
            ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
            ActivityController<SlideStackActivity> mailbox = mailboxWithPinSet();
            // The first return goes through the PIN screen the mailbox asked for at start, and the
            // second is a round trip to settings. Neither may trigger a new request.
            openAndBack(mailbox, shadowOf(mailbox.get()).getNextStartedActivityForResult().intent);
            openAndBack(mailbox, new Intent(app, SettingsActivity.class));

            // A full stop and restart of the mailbox with no other screen in between counts as
            // leaving the app, so the PIN is asked again.
            mailbox.pause().stop().restart().resume();
            ShadowActivity.IntentForResult ask = shadowOf(mailbox.get()).getNextStartedActivityForResult();
            assertEquals(PinValidateActivity.class.getName(), ask.intent.getComponent().getClassName());
            openAndBack(mailbox, ask.intent);
            assertFalse(mailbox.get().isFinishing());
            assertEquals(3, ((RecyclerView) mailbox.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        } finally {
            TestMailServer.stop(server);
        }
    }

    /**
     * A PIN just set counts as entered: the settings show again without it; left from the
     * settings (Home) and come back to, they ask for it.
     */
    @Test
    public void aPinSetIsNotAskedTillTheAppIsLeftThenTheSettingsAskForIt() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signInAsCurrent(app, server, "alice@localhost", "alice-pass");
            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
            // The "pin" entry's intent is taken from the live settings screen. That screen is then
            // paused and stopped around the PIN screen's start, as on a device.
            Intent entry = SettingsEntry.open(settings.get(), "pin");
            settings.pause();
            ActivityController<SetPinActivity> set = Robolectric.buildActivity(SetPinActivity.class, entry).setup();
            settings.stop();
            enter(set.get(), "1234");
            enter(set.get(), "1234");
            set.pause();
            shadowOf(app).clearNextStartedActivities();
            settings.restart().resume();
            set.stop();
            // Right after setting a PIN, returning to settings asks for nothing, because the new
            // PIN counts as already entered.
            assertNull(shadowOf(settings.get()).getNextStartedActivityForResult());

            // Leaving settings entirely and coming back now requests the validation screen.
            settings.pause().stop().restart().resume();
            ShadowActivity.IntentForResult ask = shadowOf(settings.get()).getNextStartedActivityForResult();
            assertEquals(PinValidateActivity.class.getName(), ask.intent.getComponent().getClassName());
        } finally {
            TestMailServer.stop(server);
        }
    }

    @Test
    public void theFourthWrongPinLocksTheEntryAndLogOutRemovesTheAccount() throws Exception {
        SetPinActivity settings = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        enter(settings, "1234");
        enter(settings, "1234");

        PinValidateActivity validate = Robolectric.buildActivity(PinValidateActivity.class).setup().get();
        // Four wrong entries in a row are made. After them the log-out link is visible and the
        // error text begins with "Too many tries".
        for (int i = 0; i < 4; i++) {
            enter(validate, "0000");
        }
        assertEquals(View.VISIBLE, validate.findViewById(R.id.logout_link).getVisibility());
        assertTrue(((TextView) validate.findViewById(R.id.error)).getText().toString().startsWith("Too many tries"));

        validate.findViewById(R.id.logout_link).performClick();
        // Log-out finishes in background work, so the test waits for it and drains the main looper
        // before counting accounts.
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertEquals(0, AccountManager.get(app).getAccountsByType("aol.mail.login.app").length);
        // Answered once the account is out, so the caller's restart, the only one, opens the login.
        assertTrue(validate.isFinishing());
        assertEquals(PinValidationHelper.RESULT_ACCESS_TO_APP_GRANTED, shadowOf(validate).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logOutFromTheLockOutWithTwoAccountsClearsThePinAndShowsTheOtherAccount() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            // Two accounts are signed in; after log-out only the one signed in first remains.
            TestMailServer.signInAsCurrent(app, server, "bob@localhost", "bob-pass");
            TestMailServer.signInAsCurrent(app, server, "alice@localhost", "alice-pass");
            // Threads are turned off for the account that remains, whose list is counted at the
            // end.
            ThreadPreferenceActivity.setThreadsEnabled(app, "bob@localhost", false);
            SlideStackActivity mailbox = mailboxWithPinSet().get();
            ShadowActivity.IntentForResult ask = shadowOf(mailbox).getNextStartedActivityForResult();
            PinValidateActivity validate = Robolectric.buildActivity(PinValidateActivity.class, ask.intent).setup().get();
            for (int i = 0; i < 4; i++) {
                enter(validate, "0000");
            }

            validate.findViewById(R.id.logout_link).performClick();
            TestMailServer.settle(app, 5);
            assertTrue(validate.isFinishing());
            // The lock-out result is handed to the mailbox. The application then records a start
            // of the splash screen, checked below.
            shadowOf(mailbox).receiveResult(ask.intent, shadowOf(validate).getResultCode(), null);

            Account[] accounts = AccountManager.get(app).getAccountsByType("aol.mail.login.app");
            assertEquals(1, accounts.length);
            assertEquals("bob@localhost", accounts[0].name);
            // The remaining account carries no PIN data, so the restarted app reaches its mailbox
            // without a PIN request.
            assertEquals(null, AccountManager.get(app).getUserData(accounts[0], "mail_pin_code"));
            Intent restart = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
            SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
            SlideStackActivity next = Robolectric.buildActivity(SlideStackActivity.class,
                    shadowOf(again).getNextStartedActivity()).setup().get();
            TestMailServer.settle(app, 3);
            // After the restart, the remaining account's list shows one item.
            assertEquals(1, ((RecyclerView) next.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        } finally {
            TestMailServer.stop(server);
        }
    }

    @Test
    public void withTheFingerprintChosenOnThePinScreenAFingerprintLetsIn() throws Exception {
        // Fingerprint hardware is present, one fingerprint is enrolled and the permission is
        // granted, so the PIN screen's fingerprint checkbox can take effect.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        SetPinActivity settings = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.pin_use_fingerprint)).performClick();
        enter(settings, "1234");
        enter(settings, "1234");

        PinValidateActivity validate = Robolectric.buildActivity(PinValidateActivity.class).setup().get();
        assertEquals(View.VISIBLE, validate.findViewById(R.id.fingerprint_button).getVisibility());
        // A successful authentication alone finishes the validation screen with RESULT_OK; no PIN
        // is typed.
        fingerprints.authenticationSucceeds();

        assertTrue(validate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
    }
}
