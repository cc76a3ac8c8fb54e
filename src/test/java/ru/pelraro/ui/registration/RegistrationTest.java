/*
 * Drives mailbox registration end to end under Robolectric, against a test mail server started
 * before each test. openRegistration goes from the splash screen, through the login screen's New
 * mailbox button, to the phone step. confirmPhone then submits a code, and fillForm or typeForm
 * fills in the name and address form. The expected code is read back from the server's record of
 * the call it placed to the phone. After every step that starts background work, settle waits for
 * the app's Arbiter and drains the main looper. Results are checked in AccountManager, on screen,
 * in started intents and over HTTP on the server.
 */
package ru.pelraro.ui.registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.CropAvatarActivity;
import ru.pelraro.ui.auth.MailRuLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering a new mailbox from the login screen (service chooser, New mailbox): the phone is
 * confirmed by the code of the stand-in's call, then the form registers the address on the
 * stand-in and the app signs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Typed on the phone step, and expected back as the new account's phone_number user data.
     */
    private static final String PHONE = "+15550001111";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    /**
     * Set by openRegistration and kept so a test can recreate the screen; after recreate, its
     * get() returns the new activity, not the instance the test first held.
     */
    private ActivityController<RegistrationPhoneActivity> registrationScreen;

    @Before
    public void startServer() throws Exception {
        // Started here and stopped in stopServer, so every test talks to a server started for that
        // test.
        server = TestMailServer.start();
    }

    @After
    public void stopServer() {
        TestMailServer.stop(server);
    }

    @Test
    public void aNewMailboxIsRegisteredWithTheConfirmedPhoneAndSignedIn() throws Exception {
        RegistrationPhoneActivity registration = openRegistration();
        // The screen is reached with the phone already called, and the caller's last four digits
        // are the right code.
        confirmPhone(registration, lastDigits(PHONE));

        fillForm(registration, "Dora", "Doe", "dora");

        // Exactly one account of the app's type must exist, and it must be named by the new
        // address on the server's localhost domain.
        Account account = new Account("dora@localhost", "aol.mail.login.app");
        Account[] accounts = AccountManager.get(app).getAccountsByType("aol.mail.login.app");
        assertEquals(1, accounts.length);
        assertEquals(account, accounts[0]);
        assertEquals(PHONE, AccountManager.get(app).getUserData(account, "phone_number"));
        // On success the screen finishes after starting the splash screen.
        assertTrue(registration.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        // The stand-in has the mailbox: the app's own mail list request reads its empty Inbox.
        assertEquals(Collections.emptyList(), TestMailServer.subjectsIn(app,
                new BaseMailboxContext(new MailboxProfile("dora@localhost")), 0));
    }

    @Test
    public void aTakenAddressIsRefusedWithFreeOnesOfferedAndNoAccount() throws Exception {
        RegistrationPhoneActivity registration = openRegistration();
        confirmPhone(registration, lastDigits(PHONE));

        // The address alice is taken, so the form must stop with an error instead of registering.
        fillForm(registration, "Alice", "Smith", "alice");

        assertEquals(View.VISIBLE, registration.findViewById(R.id.reg_erros).getVisibility());
        // The error text is the first child of linear_container, inside the now visible reg_erros
        // block.
        assertEquals(app.getString(R.string.reg_error_email_exists),
                ((TextView) ((ViewGroup) registration.findViewById(R.id.linear_container)).getChildAt(0)).getText().toString());
        ViewGroup suggestions = registration.findViewById(R.id.email_suggestions);
        // The first suggestion button offers a free address, while no account is added and the
        // screen stays open.
        assertEquals("alice.smith", ((Button) suggestions.getChildAt(0)).getText().toString());
        assertFalse(registration.isFinishing());
        assertEquals(0, AccountManager.get(app).getAccountsByType("aol.mail.login.app").length);
    }

    @Test
    public void aWrongCodeKeepsThePhoneUnconfirmed() throws Exception {
        RegistrationPhoneActivity registration = openRegistration();
        String code = lastDigits(PHONE);

        // Picks a code that always differs from the right one: 0000, or 1111 when the right code
        // happens to be 0000.
        confirmPhone(registration, code.equals("0000") ? "1111" : "0000");

        TextView error = registration.findViewById(R.id.phone_error);
        assertEquals(app.getString(R.string.reg_error_wrong_code), error.getText().toString());
        assertEquals(View.VISIBLE, registration.findViewById(R.id.phone_step).getVisibility());
        // The screen's intent carries no phone_token extra, and the phone step stays visible with
        // the wrong-code error.
        assertEquals(null, registration.getIntent().getStringExtra("phone_token"));
    }

    @Test
    public void theAvatarPickedAndCroppedIsUploadedForTheNewMailbox() throws Exception {
        RegistrationPhoneActivity registration = openRegistration();
        confirmPhone(registration, lastDigits(PHONE));
        // A 40 by 30 pixel PNG is written to the external cache, so the picker result can point at
        // a real file URI.
        File picture = new File(app.getExternalCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The avatar button opens a chooser dialog; idling lets it show before its item at index 1
        // is clicked, which starts a content picker, checked below by ACTION_GET_CONTENT.
        registration.findViewById(R.id.add_account_avatar).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Handing the file URI back as the picker's result makes the screen start the crop screen
        // for a result.
        shadowOf(registration).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadowOf(registration).getNextStartedActivityForResult().intent;
        // The crop activity really runs with the request intent; its result code and intent are
        // passed back unchanged, as the system would pass them.
        CropAvatarActivity crop = Robolectric.buildActivity(CropAvatarActivity.class, cropRequest).setup().get();
        shadowOf(registration).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The crop result is fully handled before the form is filled, so the registration carries
        // the avatar.
        settle();
        fillForm(registration, "Dora", "Doe", "dora");

        assertTrue(registration.isFinishing());
        HttpURLConnection avatar = (HttpURLConnection) new URL(server.getUrl() + "/avatar?email=dora@localhost").openConnection();
        // HttpURLConnection reports a non-2xx status instead of throwing, so 200 shows the server
        // holds an avatar for the new address.
        assertEquals(200, avatar.getResponseCode());
    }

    @Test
    public void aScreenRecreatedWhileTheNewMailboxSignsInIsLeftWithItsForm() throws Exception {
        RegistrationPhoneActivity registration = openRegistration();
        confirmPhone(registration, lastDigits(PHONE));
        typeForm(registration, "Dora", "Doe", "dora");
        // Next is pressed by hand here, so the loop below can stop partway through the work.
        registration.findViewById(R.id.next).performClick();
        // The form checks the address and registers it, then the screen signs in with it, each
        // step under a progress dialog of its own: up to the third one.
        Dialog shown = ShadowDialog.getLatestDialog();
        // steps counts the progress dialogs seen, starting at 1 for the one already shown. Each
        // pass waits for background work, runs one main-thread task and counts a change of the
        // latest dialog. The loop therefore stops just after the third dialog, the sign-in one,
        // appears.
        for (int steps = 1; steps < 3; ) {
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (ShadowDialog.getLatestDialog() != shown) {
                shown = ShadowDialog.getLatestDialog();
                steps++;
            }
        }
        // Recreating now destroys the activity while sign-in is still under way, and builds a new
        // instance from its saved state.
        registrationScreen.recreate();
        settle();

        // The old progress dialog is no longer showing, and the new instance stays open with its
        // form's Next button visible.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(registrationScreen.get().isFinishing());
        assertEquals(View.VISIBLE, registrationScreen.get().findViewById(R.id.next).getVisibility());
    }

    /**
     * Splash screen, login screen, New mailbox; the phone is typed and the server calls it.
     */
    private RegistrationPhoneActivity openRegistration() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The login screen is built from the intent the splash screen started.
        MailRuLoginActivity login = Robolectric.buildActivity(MailRuLoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The New mailbox button is found by its text anywhere in the login fragment container;
        // assertTrue fails when no such button was clicked.
        assertTrue(clickText(login.findViewById(R.id.login_fragment_container), app.getString(R.string.new_mailbox)));
        Intent next = shadowOf(login).getNextStartedActivity();
        // The controller is kept in registrationScreen for the recreate test.
        registrationScreen = Robolectric.buildActivity(RegistrationPhoneActivity.class, next).setup();
        RegistrationPhoneActivity registration = registrationScreen.get();
        ((EditText) registration.findViewById(R.id.phone)).setText(PHONE);
        registration.findViewById(R.id.phone_next).performClick();
        // settle lets the app's request make the server place its call, so lastDigits can find
        // that call.
        settle();
        return registration;
    }

    /**
     * The code is the last four characters of the number that last called the phone: a caller
     * ending in 4321 gives 4321. substring throws when the caller is null or shorter than four.
     */
    private String lastDigits(String phone) {
        String caller = server.getStore().lastCallTo(phone);
        return caller.substring(caller.length() - 4);
    }

    /**
     * The same phone_next button sends the number and submits the code.
     */
    private void confirmPhone(RegistrationPhoneActivity registration, String code) throws Exception {
        ((EditText) registration.findViewById(R.id.phone_code)).setText(code);
        registration.findViewById(R.id.phone_next).performClick();
        settle();
    }

    private void fillForm(RegistrationPhoneActivity registration, String firstName, String lastName, String login) throws Exception {
        typeForm(registration, firstName, lastName, login);
        registration.findViewById(R.id.next).performClick();
        settle();
    }

    /**
     * Only types, leaving Next unpressed so a test can press it and step through the work itself.
     */
    private static void typeForm(RegistrationPhoneActivity registration, String firstName, String lastName, String login) {
        ((EditText) registration.findViewById(R.id.username)).setText(firstName);
        ((EditText) registration.findViewById(R.id.last_name)).setText(lastName);
        ((EditText) registration.findViewById(R.id.email)).setText(login);
    }

    /**
     * Each command's answer may start the next one: wait until none is left.
     */
    private void settle() throws Exception {
        // Five rounds, each waiting up to 10 seconds for the Arbiter to go idle and then running
        // the main looper's queue, because a result handled there may start the next command. A
        // chain longer than five rounds is still running when the test goes on.
        for (int i = 0; i < 5; i++) {
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first search for the first Button whose text equals the given one. Returns what
     * performClick returns, which is false for a button with no click listener, and returns false
     * when nothing matches.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
