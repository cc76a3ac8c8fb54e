/*
 * Checks forward and redirect from the mail view end to end. Setup starts the server, signs in and
 * turns threads off for the account. Each test opens the "Quarterly report" mail from the list,
 * taps forward or redirect, and passes the started intent to sendToBob. That helper fills in the
 * recipient, sends, checks that one mail is queued and runs SendMailService. bobsFiles then polls
 * the recipient's folder 0 until a mail with the expected subject has stored files, and the tests
 * compare report.txt's content.
 */
package ru.pelraro.ui.writemail;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import aol.mail.login.app.R;
import mailserver.MailServer;
import mailserver.StoredAttachments;
import ru.pelraro.TestMailServer;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.openFromList;

/**
 * The mail view's forward and redirect, from the start: the mailbox, the tapped mail with a file
 * (Carol's "Quarterly report" with report.txt), then the compose screen they open, sent to Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardAndRedirectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
        // Threads are turned off before the mailbox screen is opened, so the setting is in place
        // when the list loads.
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Opens the compose screen the mail view started, waits for the mail, sends it to Bob and
     * returns the mail queued.
     */
    private SendMessagePersistParamsImpl sendToBob(Intent compose) throws Exception {
        // Resolving through the package manager checks that the intent itself is routed to
        // WriteActivity, rather than only that the test builds that class.
        assertEquals(WriteActivity.class.getName(), app.getPackageManager().resolveActivity(compose, 0).activityInfo.name);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, compose).setup().get();
        EditText subject = write.findViewById(R.id.subject);
        long until = System.currentTimeMillis() + 10000;
        // The subject filling in shows the compose screen has loaded the original mail; settle is
        // called until then or for at most ten seconds, after which the test goes on either way.
        while (subject.getText().length() == 0 && System.currentTimeMillis() < until) {
            TestMailServer.settle(app, 6);
        }
        ((EditText) write.findViewById(R.id.to)).setText("bob@localhost");
        shadowOf(write).clickMenuItem(R.id.action_send);
        TestMailServer.settle(app, 6);
        List<SendMessagePersistParamsImpl> queued =
                MailContentProvider.getDao(app, SendMessagePersistParamsImpl.class).queryForAll();
        // Exactly one record is expected, so get(0) below is the mail just sent.
        assertEquals(1, queued.size());
        // The service is started with a bare intent, flags 0 and start id 1; the record returned
        // was read before this run.
        Robolectric.buildService(SendMailService.class, new Intent(app, SendMailService.class)).create().startCommand(0, 1);
        return queued.get(0);
    }

    private Map<String, String> bobsFiles(String subject) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        // A null from filesOf counts as not yet arrived. Polling runs every 100 ms for up to ten
        // seconds, then one last read that may still be null, which the tests check with
        // assertNotNull.
        while (StoredAttachments.filesOf(server, "bob@localhost", 0L, subject) == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        return StoredAttachments.filesOf(server, "bob@localhost", 0L, subject);
    }

    @Test
    public void aForwardQuotesTheMailsDateAndArrivesWithItsFile() throws Exception {
        SlideStackActivity mailbox = openFromList("Quarterly report", () -> { });
        mailbox.findViewById(R.id.menu_forward).performClick();

        SendMessagePersistParamsImpl forward = sendToBob(shadowOf(mailbox).getNextStartedActivity());

        // The expected text is formatted with the default locale's date-time format from a fixed
        // epoch-seconds value times 1000, so it matches only if the forward formats the mail's
        // date the same way under the same locale and time zone.
        String date = DateFormat.getDateTimeInstance().format(new Date(1765700000L * 1000));
        assertTrue(forward.getMessageBodyHtml(), forward.getMessageBodyHtml().contains(date));
        Map<String, String> files = bobsFiles("Fwd: Quarterly report");
        assertNotNull(files);
        // The trailing newline is part of the expected content, so the file must arrive unchanged.
        assertEquals("Sales rose by ten per cent.\n", files.get("report.txt"));
    }

    @Test
    public void aRedirectedMailReachesItsNewRecipientAsItIs() throws Exception {
        SlideStackActivity mailbox = openFromList("Quarterly report", () -> { });
        shadowOf(mailbox).clickMenuItem(R.id.toolbar_mailview_action_redirect);

        sendToBob(shadowOf(mailbox).getNextStartedActivity());

        // Looked up under the original subject with no "Fwd: " prefix, since a redirect passes the
        // mail on as it is.
        Map<String, String> files = bobsFiles("Quarterly report");
        assertNotNull(files);
        assertEquals("Sales rose by ten per cent.\n", files.get("report.txt"));
    }
}
