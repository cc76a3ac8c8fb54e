/*
 * Drives sign-in the way the app presents it: the splash screen starts the login screen, a service
 * is chosen by clicking the button whose text matches a string resource, then login and password
 * are typed and submitted. Results are checked in the platform AccountManager, the stored token
 * and profile, the dynamic shortcuts and the next screen started. Tests that need the server start
 * it themselves. stopServer stops the server and clears the api_url system property, which one
 * test sets to point the app at a closed port. openMailLogin, signIn, clickText and shows are the
 * shared steps; signIn waits for background commands before running the main looper.
 */
package ru.pelraro.ui.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.Screens;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.auth.webview.OAuthWebViewFragment;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.settings.DeleteAccountActivity;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in through the login screen as the app opens it (splash screen, service chooser, login
 * and password screen) at the mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stays null in tests that never start a server, which is why stopServer checks it.
     */
    private MailServer server;

    @After
    public void stopServer() {
        if (server != null) {
            TestMailServer.stop(server);
        }
        // Cleared after every test so the closed-port address cannot reach later tests in the same
        // JVM.
        System.clearProperty("api_url");
    }

    @Test
    public void signInAddsTheAccountWithItsTokenAndProfileAndGoesOnToTheApp() throws Exception {
        server = TestMailServer.start();
        MailRuLoginActivity login = openMailLogin();

        signIn(login, "alice@localhost", "alice-pass");

        // Accounts are looked up by the app's account type; a count of one also shows the sign-in
        // added no duplicate.
        Account[] accounts = AccountManager.get(app).getAccountsByType("aol.mail.login.app");
        assertEquals(1, accounts.length);
        assertEquals("alice@localhost", accounts[0].name);
        // The access token is stored under the token type that TokenTypeUtil builds from the app
        // id and the access scope.
        assertNotNull(AccountManager.get(app).peekAuthToken(accounts[0],
                TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access")));
        assertEquals("alice@localhost", CommonDataManager.from(app).findProfile("alice@localhost").getLogin());
        // Matches the shortcut id exactly, so any change to the id fails this check.
        assertTrue("the account's launcher shortcuts are published", app.getSystemService(ShortcutManager.class)
                .getDynamicShortcuts().stream().anyMatch(shortcut -> shortcut.getId().equals("write_to_myself_id_")));
        assertTrue(login.isFinishing());
        // On success the login screen finishes and starts the splash screen again.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The sign-in schedules the account's syncs: its account sync loads the user's name and phone,
     * which the settings screens show.
     */
    @Test
    public void signingInLoadsTheUsersNameAndPhoneIntoTheSettings() throws Exception {
        server = TestMailServer.start();
        signIn(openMailLogin(), "alice@localhost", "alice-pass");
        // The account sync runs in the background after sign-in; settling lets it finish before
        // the settings screens read what it loaded.
        TestMailServer.settle(app, 3);

        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class,
                SettingsEntry.open("delete_account")).setup().get();
        // The account name shown is the one the account sync loaded from the server.
        assertEquals("Alice Green", ((TextView) delete.findViewById(R.id.account_name)).getText().toString());
        AccountPhoneSettingsActivity phone = Robolectric.buildActivity(AccountPhoneSettingsActivity.class,
                SettingsEntry.open("phone")).setup().get();
        // The number's view is found by searching the whole content tree for its text instead of
        // by id.
        assertTrue(shows(phone.findViewById(android.R.id.content), "+15550001234"));
    }

    /**
     * An account added from the mailbox's drawer shows in the mailbox already open: the splash
     * screen's intent reaches it as the system hands it to a single-top screen once the screens
     * above it are cleared, and back from it leaves the app.
     */
    @Test
    public void anAccountAddedFromTheDrawerShowsInTheOneMailbox() throws Exception {
        server = TestMailServer.start();
        // Starts with the first account already current, so the splash screen goes straight to the
        // mailbox.
        TestMailServer.signInAsCurrent(app, server, "alice@localhost", "alice-pass");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ActivityController<SlideStackActivity> box = Robolectric.buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        TestMailServer.settle(app, 8);

        box.get().findViewById(R.id.request_add_acc_btn).performClick();
        MailRuLoginActivity login = Robolectric.buildActivity(MailRuLoginActivity.class,
                shadowOf(box.get()).getNextStartedActivity()).setup().get();
        // The mailbox is paused and stopped while the login screen covers it, so the later
        // newIntent and restart follow the system's order.
        box.pause().stop();
        // Coming from the drawer, the login screen again starts at the service chooser.
        clickText(login.findViewById(R.id.login_fragment_container), app.getString(R.string.service_mail));
        ShadowLooper.idleMainLooper();
        signIn(login, "bob@localhost", "bob-pass");
        // The login screen starts the splash screen, and the intent the splash screen starts next
        // is the one aimed at the mailbox.
        Intent mailbox = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get()).getNextStartedActivity();

        // CLEAR_TOP together with the single-top launch mode makes the system hand the intent to
        // the existing mailbox through onNewIntent instead of creating a second one.
        assertTrue((mailbox.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().resolveActivity(mailbox, 0).activityInfo.launchMode);
        // Delivers the intent to the same controller, as the system would for a single-top screen,
        // then brings the mailbox back to the front.
        box.newIntent(mailbox).restart().resume();
        TestMailServer.settle(app, 8);
        // The newly added account is now the current one.
        assertEquals("bob@localhost", CommonDataManager.from(app).getCurrentLogin());
        // Looks up a mail of the second account in the mailbox list.
        Screens.row(box.get().findViewById(R.id.recycler_view), "Holiday photos");
        box.get().onBackPressed();
        // Back finishes the mailbox instead of returning to another copy, so only one mailbox was
        // ever open.
        assertTrue(box.get().isFinishing());
    }

    @Test
    public void aWrongPasswordShowsItsErrorAndAddsNoAccount() throws Exception {
        server = TestMailServer.start();
        MailRuLoginActivity login = openMailLogin();

        signIn(login, "alice@localhost", "wrong");

        TextView error = login.findViewById(R.id.login_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.login_error_wrong_password), error.getText().toString());
        assertFalse(login.isFinishing());
        // A wrong password keeps the screen open with its error and stores no account.
        assertEquals(0, AccountManager.get(app).getAccountsByType("aol.mail.login.app").length);
    }

    /**
     * The splash screen opens the login screen; choosing the mail service shows its login screen.
     */
    private MailRuLoginActivity openMailLogin() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MailRuLoginActivity login = Robolectric.buildActivity(MailRuLoginActivity.class, next).setup().get();
        clickText(login.findViewById(R.id.login_fragment_container), app.getString(R.string.service_mail));
        ShadowLooper.idleMainLooper();
        return login;
    }

    /**
     * Depth-first search for a TextView (buttons and edit fields included) whose text equals the
     * string; contentEquals also compares styled CharSequence text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The loop condition checks the type on every pass, so a view that is not a group runs no
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks the first Button in depth-first order whose text equals the string and returns what
     * performClick returned; if that is false the search goes on in later siblings, and the result
     * is false when nothing matched.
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

    @Test
    public void aGoogleAccountOnTheDeviceIsSuggested() {
        // Puts an account of another provider's type on the device before the login screen opens,
        // so the suggestion is taken from the device's accounts.
        AccountManager.get(app).addAccountExplicitly(new Account("carol@gmail.com", "com.google"), null, null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        MailRuLoginActivity login = Robolectric.buildActivity(MailRuLoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        assertEquals(app.getString(R.string.login_suggest_text, "carol@gmail.com"),
                ((TextView) login.findViewById(R.id.suggest_text)).getText().toString());
    }

    /**
     * Fills both fields and submits; the assertion requires background commands to go idle within
     * 10 seconds, and running the looper afterwards lets the result reach the screen.
     */
    private void signIn(MailRuLoginActivity login, String name, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutAnAnswerTheScreenShowsTheNetworkErrorAndAddsNoAccount() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port; closing the socket at once leaves a port with
        // nothing listening, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Sets the api_url system property to the closed port, so the sign-in request gets no
        // answer.
        System.setProperty("api_url", "http://localhost:" + closedPort);
        MailRuLoginActivity login = openMailLogin();

        signIn(login, "alice@localhost", "alice-pass");

        TextView error = login.findViewById(R.id.login_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.network_error), error.getText().toString());
        // The sign-in button is enabled again so the user can retry.
        assertTrue(login.findViewById(R.id.sign_in).isEnabled());
        assertEquals(0, AccountManager.get(app).getAccountsByType("aol.mail.login.app").length);
    }

    /**
     * Another provider signs in on its own page (an outside service), which the app shows.
     */
    @Test
    public void yahooOpensItsSignInPageInTheApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        MailRuLoginActivity login = Robolectric.buildActivity(MailRuLoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        clickText(login.findViewById(R.id.login_fragment_container), app.getString(R.string.service_yahoo));
        ShadowLooper.idleMainLooper();

        // This provider's button swaps in a web view fragment instead of the password form.
        assertTrue(login.findLoginFragment() instanceof OAuthWebViewFragment);
        String page = shadowOf((WebView) login.findLoginFragment().getView()).getLastLoadedUrl();
        // The web view loads the server's authorize endpoint with this provider's type.
        assertTrue(page, page.contains("api/v1/oauth/authorize?type=YAHOO_OAUTH"));
    }
}
