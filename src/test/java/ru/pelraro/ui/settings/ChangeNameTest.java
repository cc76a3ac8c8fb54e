/*
 * Changes alice's display name through the profile screen and checks the result on the server, on
 * the screen and in the account's stored user data. setUp starts a test server and signs alice in
 * as the current account. openProfile reaches the profile screen through the settings list, and
 * typeName enters a name in its edit dialog. serverUser signs in over HTTP with its own token and
 * reads the user record, so that check does not go through the app.
 */
package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Changing the account's display name from the profile screen, as the settings screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNameTest {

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

    /**
     * Clicks the settings row whose preference key is phone, pairing list rows with preferences by
     * position, then builds the screen the settings activity started.
     */
    private AccountPhoneSettingsActivity openProfile() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView entries = settings.findViewById(android.R.id.list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if ("phone".equals(settings.getPreferenceScreen().getPreference(i).getKey())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(AccountPhoneSettingsActivity.class, next).setup().get();
    }

    private AlertDialog typeName(AccountPhoneSettingsActivity profile, String name) {
        // Clicking the name opens an edit dialog; the looper is idled so the dialog shows before
        // it is taken as the latest one, and again after OK so the handler's work is posted.
        profile.findViewById(R.id.account_name).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private JSONObject serverUser() throws Exception {
        // setDoOutput makes this a POST; the form body carries a password grant, and the token
        // comes from body.access_token in the JSON answer.
        HttpURLConnection signIn = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/auth/token").openConnection();
        signIn.setDoOutput(true);
        try (OutputStream out = signIn.getOutputStream()) {
            out.write(("grant_type=password&login=" + LOGIN + "&password=alice-pass").getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(signIn.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("body").getString("access_token");
        HttpURLConnection user = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/user").openConnection();
        // The user record is read with that bearer token, and its body object is returned.
        user.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = user.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body");
        }
    }

    @Test
    public void theNewNameIsOnTheServerAndShown() throws Exception {
        AccountPhoneSettingsActivity profile = openProfile();

        // Leading and trailing spaces are dropped and the name is split at its first space:
        // first_name Alice, last_name May Stone.
        typeName(profile, "  Alice May Stone ");
        // Waits for the app's command to reach the server and its result to be shown before
        // checking.
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();

        JSONObject user = serverUser();
        assertEquals("Alice", user.getString("first_name"));
        assertEquals("May Stone", user.getString("last_name"));
        assertEquals("Alice May Stone", ((TextView) profile.findViewById(R.id.account_name)).getText().toString());
        // The last name is also stored as user data on alice's account.
        assertEquals("May Stone", AccountManager.get(app).getUserData(new Account(LOGIN, "aol.mail.login.app"), "account_key_last_name"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        AccountPhoneSettingsActivity profile = openProfile();

        // A name of spaces only must leave the server's names as they were, Alice and Green.
        typeName(profile, "   ");
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();

        assertEquals("Alice", serverUser().getString("first_name"));
        assertEquals("Green", serverUser().getString("last_name"));
    }
}
