/*
 * Checks logout as SettingsEntry.open("logout") triggers it, without building any settings screen.
 * The test alternates between waiting for the Arbiter to go idle and running the main looper. It
 * then checks the account manager, the local profile table, the activity the app starts next, and
 * the server's answer to the old token. The second test signs in two accounts and keeps a mailbox
 * screen stopped while the current account logs out. On resume it expects that account's stored
 * messages, folders and threads to be gone, and the list to show the remaining account's mail.
 */
package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Robolectric.buildActivity;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.texts;

/**
 * Logging out from the settings screen: the account goes from the device with its local data and
 * its stored mail, and the app restarts at the splash screen; with another account left, the
 * mailbox shows that one.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext mailbox = TestMailServer.signInAsCurrent(app, server, "alice@localhost", "alice-pass");
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    @Test
    public void theAccountAndItsDataGo() throws Exception {
        // The token is read before logout, since the account that holds it is removed.
        String token = AccountManager.get(app).peekAuthToken(new Account("alice@localhost", "aol.mail.login.app"),
                TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access"));
        // The server answers 200 to the live token before logout.
        assertEquals(200, status(token));
        SettingsEntry.open("logout");
        // Five rounds, each waiting up to 10 seconds for the Arbiter to go idle and then running
        // the main looper. Any wait that times out fails the test.
        for (int i = 0; i < 5; i++) {
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        }

        assertEquals(0, AccountManager.get(app).getAccountsByType("aol.mail.login.app").length);
        // The local profile table must be empty as well, not just the account manager.
        assertEquals(0, MailContentProvider.getDao(app, MailboxProfile.class).countOf());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The same token must get 403 after logout.
        assertEquals("the session is ended on the server", 403, status(token));
    }

    @Test
    public void oneOfTwoAccountsGoesWithItsMailAndTheMailboxShowsTheOther() throws Exception {
        // The other test login signs in first and the first login signs in again after it, so the
        // first login is current when logout runs.
        TestMailServer.signInAsCurrent(app, server, "bob@localhost", "bob-pass");
        TestMailServer.signInAsCurrent(app, server, "alice@localhost", "alice-pass");
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        ThreadPreferenceActivity.setThreadsEnabled(app, "bob@localhost", false);
        // The mailbox screen is built from the intent the splash screen starts, the way the app
        // reaches it.
        SplashScreenActivity splash = buildActivity(SplashScreenActivity.class).setup().get();
        ActivityController<SlideStackActivity> screen = buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        SlideStackActivity mailbox = screen.get();
        TestMailServer.settle(app, 5);
        // The current account must have stored mail before logout; otherwise the counts of zero
        // below would prove nothing.
        assertTrue(stored(MailMessage.class, "alice@localhost") > 0);

        // The screen is paused and stopped during logout and then restarted, as it would be behind
        // the settings screen.
        screen.pause().stop();
        SettingsEntry.open("logout");
        TestMailServer.settle(app, 5);
        screen.restart().resume();
        TestMailServer.settle(app, 5);

        assertEquals(0, stored(MailMessage.class, "alice@localhost"));
        assertEquals(0, stored(MailBoxFolder.class, "alice@localhost"));
        assertEquals(0, stored(MailThread.class, "alice@localhost"));
        assertFalse(mailbox.isFinishing());
        RecyclerView list = mailbox.findViewById(R.id.recycler_view);
        // A RecyclerView creates no rows until it is measured and laid out, so it is given a 400
        // by 800 frame first.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        // Exactly one row remains, and its text must include the remaining account's "Holiday
        // photos" message.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).toString(), texts(list).contains("Holiday photos"));
    }

    /**
     * Counts rows of the given entity whose account column equals the login.
     */
    private long stored(Class<?> entity, String login) throws Exception {
        return MailContentProvider.getDao(app, entity).queryBuilder().where().eq("account", login).countOf();
    }

    /**
     * Returns the HTTP response code for the user endpoint, called with the token as a Bearer
     * header.
     */
    private int status(String token) throws Exception {
        HttpURLConnection user = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/user").openConnection();
        user.setRequestProperty("Authorization", "Bearer " + token);
        return user.getResponseCode();
    }
}
