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
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailapp.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging out from the settings screen: the account goes from the device with its local data,
 * and the app restarts at the splash screen.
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
        String token = AccountManager.get(app).peekAuthToken(new Account("alice@localhost", "aol.mail.login.app"),
                TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access"));
        assertEquals(200, status(token));
        SettingsEntry.open("logout");
        for (int i = 0; i < 5; i++) {
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        }

        assertEquals(0, AccountManager.get(app).getAccountsByType("aol.mail.login.app").length);
        assertEquals(0, MailContentProvider.getDao(app, MailboxProfile.class).countOf());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("the session is ended on the server", 403, status(token));
    }

    private int status(String token) throws Exception {
        HttpURLConnection user = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/user").openConnection();
        user.setRequestProperty("Authorization", "Bearer " + token);
        return user.getResponseCode();
    }
}
