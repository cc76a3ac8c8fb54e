/*
 * Starts the test mail server with a configuration that switches two-step login on, goes from the
 * splash screen to the login activity, and opens the mail service's login screen. Each test then
 * drives the login field, the next button, the password field and the sign-in button. Sign-in work
 * runs on the Arbiter, so the tests wait for it and then drain the main looper before they assert.
 * The server is started before each test and stopped after it, so every test begins with fresh
 * seed data.
 */
package ru.pelraro.ui.auth;

import android.accounts.AccountManager;
import android.app.Application;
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

import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.auth.twostep.UniversalLoginScreenFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the two-step login switched on by the configuration the config server sends, the mail
 * service's login screen asks for the login first, then for the password, and signs in at the
 * mail server stand-in. The configuration names a place for the login button that the app does not
 * know, and the button stays in its default place.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoStepLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in openTwoStepLogin and stopped in stopServer, one server per test.
     */
    private MailServer server;
    /**
     * The login activity is built from the intent the splash screen starts, so it gets the same
     * extras it gets in the app.
     */
    private MailRuLoginActivity login;

    @Before
    public void openTwoStepLogin() throws Exception {
        server = TestMailServer.startConfigured(TestMailServer.seedData(),
                "{\"two_step_auth\": {\"enabled\": true, \"login_help_url\": \"http://localhost/help\","
                        + " \"universal_auth_variants\": {\"design\": \"PLAIN_EXTRA_HEADER\"},"
                        + " \"login_button_position\": \"MIDDLE\"}}");
        // Lets the server setup's queued work finish before any activity is built.
        idle();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        login = Robolectric.buildActivity(MailRuLoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Finds the service button by its visible label rather than by id and clicks it, which
        // opens the universal login fragment.
        clickText(login.findViewById(R.id.login_fragment_container), app.getString(R.string.service_mail));
        idle();
    }

    @After
    public void stopServer() {
        TestMailServer.stop(server);
    }

    @Test
    public void theLoginComesFirstThenThePasswordSignsIn() throws Exception {
        assertTrue(login.findLoginFragment() instanceof UniversalLoginScreenFragment);
        // Before the login step is done, the password field is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.password).getVisibility());

        ((EditText) login.findViewById(R.id.login)).setText("alice@localhost");
        login.findViewById(R.id.two_step_next).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.password).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.two_step_next).getVisibility());

        ((EditText) login.findViewById(R.id.password)).setText("alice-pass");
        login.findViewById(R.id.sign_in).performClick();
        // The assertion fails if the Arbiter does not report idle within 10 seconds, so a hung
        // sign-in fails the test instead of blocking it.
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        idle();

        // Index 0 throws if sign-in added no account, so this also checks that an account was
        // stored.
        assertEquals("alice@localhost", AccountManager.get(app).getAccountsByType("aol.mail.login.app")[0].name);
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyLoginStaysOnTheLoginStepAndAWrongPasswordOnThePasswordStep() throws Exception {
        // With the login field left empty, next shows the two-step login error and the password
        // field stays hidden.
        login.findViewById(R.id.two_step_next).performClick();
        TextView error = login.findViewById(R.id.login_error);
        assertEquals(app.getString(R.string.two_step_login_error), error.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.password).getVisibility());

        ((EditText) login.findViewById(R.id.login)).setText("alice@localhost");
        login.findViewById(R.id.two_step_next).performClick();
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.sign_in).performClick();
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        idle();

        // After a wrong password the screen stays on the password step with the server's error
        // shown and sign-in enabled again, and no account of the app's type exists.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.login_error_wrong_password), error.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.password).getVisibility());
        assertTrue(login.findViewById(R.id.sign_in).isEnabled());
        assertFalse(login.isFinishing());
        assertEquals(0, AccountManager.get(app).getAccountsByType("aol.mail.login.app").length);
    }

    @Test
    public void backOnThePasswordStepGoesToTheLoginStep() {
        ((EditText) login.findViewById(R.id.login)).setText("alice@localhost");
        login.findViewById(R.id.two_step_next).performClick();

        // Back on the password step returns to the login step within the same universal login
        // fragment, without leaving it.
        login.onBackPressed();

        assertEquals(View.GONE, login.findViewById(R.id.password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.two_step_next).getVisibility());
        assertTrue(login.findLoginFragment() instanceof UniversalLoginScreenFragment);
    }

    /**
     * Three rounds are used because main-looper work and Arbiter work can each queue work for the
     * other, and a single pass may leave some of it pending.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        }
    }

    /**
     * Depth-first search that clicks the first Button whose text equals the given text and returns
     * true so the search stops. It returns false if no button matches, and openTwoStepLogin
     * ignores that result.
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
