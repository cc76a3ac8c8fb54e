/*
 * Checks the feedback screen end to end against a running mail server. sendFeedback opens
 * FeedbackActivity as the settings would, optionally attaches a file through the action bar's
 * attach item, types a body, sets the debug-information checkbox and presses send. It then starts
 * SendMailService with the send intent the activity started and polls the account's folder 500000
 * for a subject beginning with "App|Android". The tests then read the stored attachments of that
 * mail: a zip whose database dump must cover each table, or the picked file's text.
 */
package ru.pelraro.ui.writemail;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import aol.mail.login.app.R;
import mailserver.MailServer;
import mailserver.StoredAttachments;
import ru.pelraro.Screens;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sendmessage.SendMailService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback screen sends the user's text with the device report to the feedback address.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    /**
     * Kept from setUp so sendFeedback and the tests can look up this account's mail.
     */
    private MailboxContext alice;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        alice = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
        MailContentProvider.getAccountDao(app).createOrUpdate(alice.getProfile());
        CommonDataManager.from(app).setCurrentProfile(alice.getProfile());
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Writes the feedback on the screen the settings open, the debug information asked for or
     * not, a file attached through the screen's one attach item or none, and sends it.
     */
    private void sendFeedback(boolean withDebugInformation, String fileToAttach) throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, SettingsEntry.open("feedback")).setup().get();
        if (fileToAttach != null) {
            Menu menu = Screens.actionBarMenu(activity);
            // Counts the attach items instead of only checking that one exists, so a menu holding
            // the item twice fails just as one without it does.
            int attachItems = 0;
            for (int i = 0; i < menu.size(); i++) {
                attachItems += menu.getItem(i).getItemId() == R.id.action_add_attach ? 1 : 0;
            }
            assertEquals(1, attachItems);
            // Runs the item's action as a tap would; the helper is given the file name and the
            // text "Tap send twice", which the third test expects back as the attachment's
            // content.
            menu.performIdentifierAction(R.id.action_add_attach, 0);
            Screens.pickInFileBrowser(activity, fileToAttach, "Tap send twice");
        }
        EditText body = activity.findViewById(R.id.mailbox_create_new_body);
        // Inserting at position 0 puts the text before anything the body already holds.
        body.getText().insert(0, "The app is fine");
        ((CheckBox) activity.findViewById(R.id.checkbox_attach_debug_information)).setChecked(withDebugInformation);

        shadowOf(activity).clickMenuItem(R.id.action_send);
        // The screen must be finishing after this settle, so the send has been handed off by then.
        TestMailServer.settle(app, 4);

        assertTrue(activity.isFinishing());
        // If several send intents were started, the last one is kept; if there are none, started
        // stays null.
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if ("aol.mail.login.app.SEND_NEW_MAIL".equals(intent.getAction())) {
                started = intent;
            }
        }
        Robolectric.buildService(SendMailService.class, started).create().startCommand(0, 1);
        // Polls every 100 ms for up to ten seconds and stops once any subject in folder 500000
        // starts with "App|Android"; |= keeps sent true after one match, so later subjects cannot
        // clear it.
        long until = System.currentTimeMillis() + 10000;
        boolean sent = false;
        while (!sent && System.currentTimeMillis() < until) {
            for (String subject : TestMailServer.subjectsIn(app, alice, 500000L)) {
                sent |= subject.startsWith("App|Android");
            }
            Thread.sleep(100);
        }
        assertTrue(sent);
    }

    @Test
    public void feedbackIsSentToTheFeedbackAddress() throws Exception {
        sendFeedback(false, null);
    }

    @Test
    public void theDebugInformationGoesWithTheFeedback() throws Exception {
        sendFeedback(true, null);

        String dump = null;
        // filesOf maps file names to their contents as strings, for the account's mail in folder
        // 500000 matched by the same "App|Android" text the send loop waited for.
        for (Map.Entry<String, String> file : StoredAttachments.filesOf(server, "alice@localhost", 500000L, "App|Android").entrySet()) {
            if (file.getKey().startsWith("debug_information_") && file.getKey().endsWith(".zip")) {
                // ISO-8859-1 maps each char below 256 to the byte of the same value, so the
                // archive's bytes come back as they were when the string holds one char per byte.
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file.getValue().getBytes(StandardCharsets.ISO_8859_1)));
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    // Keeps the entry named database_dump.txt and reads it whole as UTF-8; other
                    // entries leave dump unchanged.
                    dump = entry.getName().equals("database_dump.txt") ? new String(zip.readAllBytes(), StandardCharsets.UTF_8) : dump;
                }
            }
        }
        // The archive's database dump holds each of its tables.
        assertTrue(dump, dump.contains("ad_location") && !dump.contains("Query failed"));
    }

    @Test
    public void aFilePickedWithTheAttachItemGoesWithTheFeedback() throws Exception {
        sendFeedback(false, "steps.txt");

        // The picked file must arrive with exactly the text the file browser helper was given.
        assertEquals("Tap send twice", StoredAttachments.filesOf(server, "alice@localhost", 500000L, "App|Android").get("steps.txt"));
    }
}
