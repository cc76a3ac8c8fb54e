/*
 * Drives the compose screen under Robolectric against a mail server that setUp starts and tearDown
 * stops, covering sending, attachments, drafts, screen recreation, intents from other apps and
 * address checks. A send runs in fixed steps: fill the fields, press the send menu item, wait for
 * the Arbiter to go idle, then run queued main-thread work. Robolectric only records a started
 * service, so each test picks up the SEND_NEW_MAIL intent the screen started and runs
 * SendMailService with it by hand. It then polls the server for up to 10 seconds until the mail or
 * attachment shows up.
 */
package ru.pelraro.ui.writemail;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import mailserver.StoredAttachments;
import ru.pelraro.Screens;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sendmessage.SendMailService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing a mail on the compose screen as the compose action opens it, and sending it to the
 * mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteMailTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext alice;

    @Before
    public void setUp() throws Exception {
        // The server must be up before signing in, because signIn is handed the server; alice is
        // then made the current profile, and the draft test later looks in her mailbox.
        server = TestMailServer.start();
        alice = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
        CommonDataManager.from(app).setCurrentProfile(alice.getProfile());
    }

    @After
    public void tearDown() {
        // Stops the server from setUp, also when a test failed.
        TestMailServer.stop(server);
    }

    /**
     * Opens compose through the action_new_mail intent; setup() takes the activity through create,
     * start and resume before the fields are filled.
     */
    private WriteActivity writeMail(String to, String subject, String body) throws Exception {
        return writeMail(Robolectric.buildActivity(WriteActivity.class,
                new Intent(app.getString(R.string.action_new_mail))).setup().get(), to, subject, body);
    }

    /**
     * Overload for a screen that is already open, so a test can attach a file before filling the
     * fields and sending.
     */
    private WriteActivity writeMail(WriteActivity activity, String to, String subject, String body) throws Exception {
        ((EditText) activity.findViewById(R.id.to)).setText(to);
        ((EditText) activity.findViewById(R.id.subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.mailbox_create_new_body)).setText(body);
        // Fires the action bar's send item as a tap would, through the activity's options-menu
        // handling.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        // awaitIdle gives false if work is still running after 10 seconds, and the test fails
        // there rather than checking a half-done send.
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        // Runs what the background work posted to the main thread, such as finishing the screen or
        // showing a toast, before the caller checks it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Gives the last started service intent whose action is SEND_NEW_MAIL, or null when none was
     * started; the wrong-address test relies on that null.
     */
    private Intent sendServiceStart() {
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if ("aol.mail.login.app.SEND_NEW_MAIL".equals(intent.getAction())) {
                started = intent;
            }
        }
        return started;
    }

    @Test
    public void aMailWrittenToBobIsSentAndReachesBobsInbox() throws Exception {
        WriteActivity activity = writeMail("bob@localhost", "Lunch", "At noon?");

        // The screen finishes only after an accepted send.
        assertTrue(activity.isFinishing());
        // Flags 0 and start id 1 stand for a first, plain start of the service.
        Robolectric.buildService(SendMailService.class, sendServiceStart()).create().startCommand(0, 1);
        MailboxContext bob = TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        // Polls every 100 ms for up to 10 seconds. The assert after the loop repeats the check, so
        // running out of time fails the test.
        long until = System.currentTimeMillis() + 10000;
        while (!TestMailServer.subjectsIn(app, bob, 0L).contains("Lunch") && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertTrue(TestMailServer.subjectsIn(app, bob, 0L).contains("Lunch"));
    }

    @Test
    public void aFilePickedInTheFileBrowserIsSentWithTheMail() throws Exception {
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class,
                new Intent(app.getString(R.string.action_new_mail))).setup().get();

        // performIdentifierAction gives true only if the add-attach item exists and is handled.
        assertTrue(Screens.actionBarMenu(activity).performIdentifierAction(R.id.action_add_attach, 0));
        Screens.pickInFileBrowser(activity, "notes.txt", "Bring a pen");
        writeMail(activity, "bob@localhost", "Notes", "Attached");

        Robolectric.buildService(SendMailService.class, sendServiceStart()).create().startCommand(0, 1);
        long until = System.currentTimeMillis() + 10000;
        // filesOf gives null until the server holds a mail with this subject for bob in folder 0.
        while (StoredAttachments.filesOf(server, "bob@localhost", 0L, "Notes") == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        // filesOf maps each attachment's file name to its content.
        assertEquals("Bring a pen", StoredAttachments.filesOf(server, "bob@localhost", 0L, "Notes").get("notes.txt"));
    }

    @Test
    public void aFileAttachedBeforeTheScreenIsRecreatedStaysWithTheMail() throws Exception {
        ActivityController<WriteActivity> compose = Robolectric.buildActivity(WriteActivity.class,
                new Intent(app.getString(R.string.action_new_mail))).setup();
        assertTrue(Screens.actionBarMenu(compose.get()).performIdentifierAction(R.id.action_add_attach, 0));
        Screens.pickInFileBrowser(compose.get(), "notes.txt", "Bring a pen");

        // recreate destroys the screen and builds a new one from its saved state; the check after
        // it reads the new instance.
        compose.recreate();

        RecyclerView attachments = compose.get().findViewById(R.id.attachments);
        // Exactly one item, the file picked before recreating, must still be in the attachment
        // list.
        assertEquals(1, attachments.getAdapter().getItemCount());
    }

    @Test
    public void leavingAMailThatIsNotEmptySavesItAsADraft() throws Exception {
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class,
                new Intent(app.getString(R.string.action_new_mail))).setup().get();
        ((EditText) activity.findViewById(R.id.subject)).setText("Plans");

        // Going back with only a subject typed counts as a mail that is not empty.
        activity.onBackPressed();
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        Robolectric.buildService(SendMailService.class, sendServiceStart()).create().startCommand(0, 1);
        long until = System.currentTimeMillis() + 10000;
        // Waits for the draft to show up in alice's folder 500001L. The second assert then checks
        // that it did not also land in folder 500000L.
        while (!TestMailServer.subjectsIn(app, alice, 500001L).contains("Plans") && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertTrue(TestMailServer.subjectsIn(app, alice, 500001L).contains("Plans"));
        assertFalse(TestMailServer.subjectsIn(app, alice, 500000L).contains("Plans"));
    }

    @Test
    public void aTextSharedByAnotherAppOpensComposeWithIt() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        // Resolves through the manifest's intent filters, so this fails if SharingActivity stops
        // handling text/plain ACTION_SEND.
        android.content.pm.ResolveInfo opens = app.getPackageManager().resolveActivity(share, 0);
        assertEquals(SharingActivity.class.getName(), opens.activityInfo.name);

        SharingActivity activity = Robolectric.buildActivity(SharingActivity.class, share).setup().get();

        assertEquals("Look at this",
                ((EditText) activity.findViewById(R.id.mailbox_create_new_body)).getText().toString());
    }

    @Test
    public void aMailtoLinkFillsRecipientSubjectAndBody() {
        // "%20" in the query is decoded, so the subject becomes "Hi there".
        Intent link = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:ann@localhost?subject=Hi%20there&body=Hello"));
        assertEquals(WriteActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, link).setup().get();

        assertEquals("ann@localhost", ((EditText) activity.findViewById(R.id.to)).getText().toString());
        assertEquals("Hi there", ((EditText) activity.findViewById(R.id.subject)).getText().toString());
        assertEquals("Hello", ((EditText) activity.findViewById(R.id.mailbox_create_new_body)).getText().toString());
    }

    @Test
    public void aWrongAddressIsRefusedAndNothingIsSent() throws Exception {
        // "bob.localhost" has no @, so it should be refused.
        WriteActivity activity = writeMail("bob.localhost", "Lunch", "At noon?");

        // A refused mail keeps the screen open, shows the single-recipient error toast and starts
        // no send service.
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.new_mail_field_to_error_single), ShadowToast.getTextOfLatestToast());
        assertNull(sendServiceStart());
    }
}
