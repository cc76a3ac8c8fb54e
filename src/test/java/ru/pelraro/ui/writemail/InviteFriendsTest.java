/*
 * Checks inviting device contacts by mail. Setup starts the server, signs in, makes the account
 * current, registers DeviceContacts under the contacts authority and grants the contacts
 * permission. The test opens InviteFriendsActivity as the settings would, waits for the list to
 * fill, picks two rows, sends, and waits for the arbiter to go idle. It then expects the screen
 * finishing and two "Join me on Mail" subjects in the account's folder 500000. Finally it signs in
 * as the first picked contact and looks for the invitation there.
 */
package ru.pelraro.ui.writemail;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting friends picked from the device's contacts by mail, through the mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext alice;

    /**
     * The device's contacts with an email address.
     */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns the same three rows whatever uri, projection or selection is
            // asked for; the columns carry the contact id, display name and data1 names of the
            // contacts contract, and the other methods change nothing.
            MatrixCursor cursor = new MatrixCursor(new String[]{"contact_id", "display_name", "data1"});
            cursor.addRow(new Object[]{1L, "Bob", "bob@localhost"});
            cursor.addRow(new Object[]{2L, "Carol", "carol@example.org"});
            cursor.addRow(new Object[]{3L, "Dan", "dan@example.org"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        alice = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
        CommonDataManager.from(app).setCurrentProfile(alice.getProfile());
        // Registering under the "com.android.contacts" authority routes the activity's contacts
        // queries to DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
        // Granted before the activity is built, so contacts can be read as soon as the screen
        // loads them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    @Test
    public void invitationsAreMailedToTheTwoPickedContacts() throws Exception {
        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class, SettingsEntry.open("invite")).setup().get();
        ListView list = activity.findViewById(R.id.contacts_list);
        long until = System.currentTimeMillis() + 10000;
        // Four rows means the header plus the three contacts; the main looper is idled every 50 ms
        // for up to ten seconds so loaded rows can reach the adapter.
        while (list.getAdapter().getCount() < 4 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Row 0 is the header; Bob and Carol are picked.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);

        activity.findViewById(R.id.send_btn).performClick();
        // The send commands go through the arbiter, which must be idle within ten seconds before
        // any mail is read.
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        // frequency counts exact subject matches in folder 500000; the test expects two, one per
        // picked row.
        assertEquals(2, Collections.frequency(TestMailServer.subjectsIn(app, alice, 500000L), "Join me on Mail"));
        // Only the first picked contact's mailbox is checked for arrival, by signing in to it on
        // the same server.
        MailboxContext bob = TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        assertTrue(TestMailServer.subjectsIn(app, bob, 0L).contains("Join me on Mail"));
    }
}
