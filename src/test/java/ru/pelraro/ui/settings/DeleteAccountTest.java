/*
 * Exercises DeleteAccountActivity against a mail server started for each test. The user taps
 * delete and accepts the confirmation dialog, which makes the server call the account's phone. The
 * user then types the last four characters of the calling number the server recorded. Whether the
 * account went is judged three ways: by a fresh password sign-in on the server, by the number of
 * accounts of the app's type in the account manager, and by whether the screen finishes and starts
 * the splash screen with its logout action.
 */
package ru.pelraro.ui.settings;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.data.cmd.server.UserProfileRequestCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailapp.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deleting the account from the settings screen: the server calls the account's phone, and the
 * code of the call confirms the deletion; the app restarts at the splash screen without it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    private static final String LOGIN = "alice@localhost";
    private static final String PHONE = "+15550001234";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext mailbox = TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
        // Syncs the profile first, so the app holds the phone that the server will call.
        new UserProfileRequestCommand(app, new ServerCommandEmailParams(mailbox)).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private void settle() throws InterruptedException {
        TestMailServer.settle(app, 5);
    }

    /**
     * Returns the "status" field inside the JSON reply to a password sign-in for the test login,
     * not the HTTP response code. The tests expect 200 while the account exists and 401 once it is
     * deleted.
     */
    private int signInStatus() throws Exception {
        HttpURLConnection signIn = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/auth/token").openConnection();
        signIn.setDoOutput(true);
        try (OutputStream out = signIn.getOutputStream()) {
            out.write(("grant_type=password&login=" + LOGIN + "&password=alice-pass").getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(signIn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("status");
    }

    /**
     * Taps delete and runs the main looper so the confirmation dialog is shown, then presses its
     * positive button. The final settle makes sure the server has placed its call before the test
     * reads it.
     */
    private DeleteAccountActivity askToDelete() throws InterruptedException {
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                SettingsEntry.open("delete_account")).setup().get();
        screen.findViewById(R.id.delete_account_btn).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return screen;
    }

    private void typeCode(DeleteAccountActivity screen, String code) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.code_text)).setText(code);
        settle();
    }

    @Test
    public void theCodeOfTheCallDeletesTheAccount() throws Exception {
        DeleteAccountActivity screen = askToDelete();
        String number = server.getStore().lastCallTo(PHONE);

        // The code is the last four characters of the number that called the phone.
        typeCode(screen, number.substring(number.length() - 4));

        assertEquals(401, signInStatus());
        // No account of the app's type may be left on the device.
        assertEquals(0, AccountManager.get(app).getAccountsByType("aol.mail.login.app").length);
        assertTrue(screen.isFinishing());
        // The next activity started on the application is the splash screen, and it carries the
        // logout action.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(SplashScreenActivity.ACTION_LOGOUT, restart.getAction());
    }

    @Test
    public void aWrongCodeKeepsTheAccount() throws Exception {
        DeleteAccountActivity screen = askToDelete();
        String number = server.getStore().lastCallTo(PHONE);

        // A wrong code that surely differs from the real one: "1111" when the number ends in
        // "0000", otherwise "0000".
        typeCode(screen, number.endsWith("0000") ? "1111" : "0000");

        // The server still accepts the password, a single account of the app's type remains, and
        // the screen stays open.
        assertEquals(200, signInStatus());
        assertEquals(1, AccountManager.get(app).getAccountsByType("aol.mail.login.app").length);
        assertTrue(!screen.isFinishing());
    }
}
