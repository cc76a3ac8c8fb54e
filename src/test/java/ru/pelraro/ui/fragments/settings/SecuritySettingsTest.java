/*
 * Drives the settings screen with Robolectric against a local test mail server. It checks that
 * confirming the end of other sessions on the security screen revokes a separate token on the
 * server, and that with no active network nothing is asked or revoked. setUp starts the server and
 * signs the account in as current before each test, and tearDown stops it. Each test first takes a
 * token with otherDeviceSession, then uses openSecurity and tapAccount. statusWith then probes
 * that token, so the server's answer, not the app's state, decides the outcome.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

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

import org.json.JSONObject;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.fragments.settings.SecuritySettingsActivity;
import ru.pelraro.logic.content.MailboxContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ending an account's other sessions from the security screen, as the settings screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {

    /**
     * The same login is used for the app's sign-in in setUp and for the direct token request, so
     * both sessions belong to one account.
     */
    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext mailbox = TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private SecuritySettingsActivity openSecurity() {
        // Walks every settings row and clicks the one whose preference key is "security". The loop
        // does not stop at a match, so a duplicate key would be clicked twice.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView entries = settings.findViewById(android.R.id.list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if ("security".equals(settings.getPreferenceScreen().getPreference(i).getKey())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        // The click only records the started intent in the shadow. The security screen is then
        // built from that same intent, so it gets whatever extras the settings screen put on it.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SecuritySettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SecuritySettingsActivity.class, next).setup().get();
    }

    private static void tapAccount(SecuritySettingsActivity security) {
        ListView accounts = security.findViewById(R.id.accounts_list);
        // Exactly two rows are expected in the accounts list, and row 0 is the one tapped.
        assertEquals(2, accounts.getAdapter().getCount());
        accounts.getAdapter().getView(0, null, accounts).performClick();
        // Runs the main looper's queued work so the confirmation dialog, or its absence without
        // network, is in place before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** A session of the account on another device: its token, from a sign-in at the server. */
    private String otherDeviceSession() throws Exception {
        // Signs in at the token endpoint with the password grant, form-encoded in the body;
        // setDoOutput turns the request into a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/auth/token").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("grant_type=password&login=" + LOGIN + "&password=alice-pass").getBytes(StandardCharsets.UTF_8));
        }
        // Takes body.access_token from the JSON reply. An error status makes getInputStream throw
        // rather than return a body.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("body").getString("access_token");
    }

    /**
     * Calls the user endpoint with the token as a Bearer header and returns only the HTTP status:
     * 200 while the session lives, and 403 once it has been ended, as the tests expect.
     */
    private int statusWith(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/user").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        return connection.getResponseCode();
    }

    @Test
    public void confirmingEndsTheOtherSessionsOnTheServer() throws Exception {
        String other = otherDeviceSession();
        // This baseline shows the other session works before the screen is touched, so a later 403
        // comes from the confirmation.
        assertEquals(200, statusWith(other));
        SecuritySettingsActivity security = openSecurity();

        tapAccount(security);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request starts from the main thread's work, and its answer comes back to it.
        for (int i = 0; i < 3; i++) {
            // There are three rounds of waiting for the Arbiter's background work and then
            // draining the main looper. Each wait must end within 10 seconds or the assertion
            // fails.
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        }

        assertEquals(403, statusWith(other));
    }

    @Test
    public void withoutNetworkNoSessionIsEnded() throws Exception {
        String other = otherDeviceSession();
        SecuritySettingsActivity security = openSecurity();
        // The network is removed only after the screen is open, so it is the tap that meets no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tapAccount(security);

        // No confirmation dialog appears at all, and the other session still answers 200.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(200, statusWith(other));
    }
}
