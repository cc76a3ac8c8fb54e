/*
 * Drives the phone change of AccountPhoneSettingsActivity against a mail server started for each
 * test. Each test opens the screen with the intent the settings entry builds and taps the shown
 * phone so the server places a call. It then types a code made from the number the server's store
 * recorded as calling that phone. Whether the change really happened is read from the server's own
 * profile over HTTP, with the account manager's user data and the screen's label checked beside
 * it. setUp must sync the profile first, because the screen is expected to start from the old
 * phone.
 */
package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Changing the account's phone from the profile screen, as the settings screen opens it: the
 * server calls the old phone, then the new one, and the code of each call confirms it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    private static final String LOGIN = "alice@localhost";
    private static final String OLD_PHONE = "+15550001234";
    private static final String NEW_PHONE = "+15550009876";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext mailbox = TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
        // The account's profile (its phone) as the app's account sync keeps it.
        new UserProfileRequestCommand(app, new ServerCommandEmailParams(mailbox)).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Hands off to TestMailServer.settle with a count of 5. Every screen action below is followed
     * by it, so the screen's server round trips are done before the next step reads any state.
     */
    private void settle() throws InterruptedException {
        TestMailServer.settle(app, 5);
    }

    /**
     * The code of a call is the last four characters of the number the server recorded calling
     * this phone. For a recorded number ending in 4321, this returns "4321".
     */
    private String codeOfTheLastCallTo(String phone) {
        String number = server.getStore().lastCallTo(phone);
        return number.substring(number.length() - 4);
    }

    /**
     * Reads the phone from the server directly, not through the app. It first gets an access token
     * with a password grant for the test login, then fetches the profile with that token as a
     * Bearer header and takes body.phone from the JSON reply.
     */
    private String serverPhone() throws Exception {
        HttpURLConnection signIn = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/auth/token").openConnection();
        signIn.setDoOutput(true);
        try (OutputStream out = signIn.getOutputStream()) {
            out.write(("grant_type=password&login=" + LOGIN + "&password=alice-pass").getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(signIn.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("body").getString("access_token");
        HttpURLConnection profile = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/user/profile").openConnection();
        profile.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = profile.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body").getString("phone");
        }
    }

    /**
     * Checks that the screen starts from the phone synced in setUp, then taps that phone to
     * request the call to the old phone, which must be confirmed before a new number is accepted.
     */
    private AccountPhoneSettingsActivity openProfileAndAskForTheCall() throws InterruptedException {
        AccountPhoneSettingsActivity profile = Robolectric.buildActivity(AccountPhoneSettingsActivity.class,
                SettingsEntry.open("phone")).setup().get();
        assertEquals(OLD_PHONE, ((TextView) profile.findViewById(R.id.account_phone)).getText().toString());
        profile.findViewById(R.id.account_phone).performClick();
        settle();
        return profile;
    }

    private void typeCode(AccountPhoneSettingsActivity profile, String code) throws InterruptedException {
        ((EditText) profile.findViewById(R.id.code_text)).setText(code);
        settle();
    }

    @Test
    public void theNewPhoneIsConfirmedByTheCodeOfItsCall() throws Exception {
        AccountPhoneSettingsActivity profile = openProfileAndAskForTheCall();
        // The old phone's call is confirmed first; only after that does the screen offer the field
        // for a new number.
        typeCode(profile, codeOfTheLastCallTo(OLD_PHONE));

        ((EditText) profile.findViewById(R.id.phone)).setText("+1 555 000 9876");
        // The number is typed with spaces, yet the final assertions expect the compact form on the
        // server, in the account manager and on the screen.
        profile.findViewById(R.id.change_phone_button).performClick();
        settle();
        String code = codeOfTheLastCallTo(NEW_PHONE);
        // A wrong code that surely differs from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        typeCode(profile, code.equals("0000") ? "1111" : "0000");

        // After one wrong code the code field is still there and the server still holds the old
        // phone, so a single miss neither ends nor commits the change.
        assertNotNull(profile.findViewById(R.id.code_text));
        assertEquals(OLD_PHONE, serverPhone());

        // The right code still works after the miss.
        typeCode(profile, code);

        assertEquals(NEW_PHONE, serverPhone());
        // The new phone must also reach the "phone_number" user data of the login's account in the
        // account manager.
        assertEquals(NEW_PHONE, AccountManager.get(app).getUserData(new Account(LOGIN, "aol.mail.login.app"), "phone_number"));
        assertEquals(NEW_PHONE, ((TextView) profile.findViewById(R.id.account_phone)).getText().toString());
    }

    @Test
    public void tooManyWrongCodesEndTheChange() throws Exception {
        AccountPhoneSettingsActivity profile = openProfileAndAskForTheCall();
        String wrong = codeOfTheLastCallTo(OLD_PHONE).equals("0000") ? "1111" : "0000";
        // Three wrong codes for the old phone's call must make the screen drop the code field, and
        // the phone must stay unchanged on the screen and on the server.
        for (int i = 0; i < 3; i++) {
            typeCode(profile, wrong);
        }

        assertNull(profile.findViewById(R.id.code_text));
        assertEquals(OLD_PHONE, ((TextView) profile.findViewById(R.id.account_phone)).getText().toString());
        assertEquals(OLD_PHONE, serverPhone());
    }
}
