/*
 * Tests that the search screen's mass-operation bar changes mail on the server. A SearchActivity
 * filtered on mails from bob selects all and taps a bar button; the offline sync then runs either
 * through DirectIntentReceiver and a bound OfflineSyncTaskService, or through
 * TestMailServer.runOfflineSync. Server state is read back through the app's own list request or
 * through TestMailServer.subjectsIn. Local state is read by counting MailMessage rows whose
 * changes column has a given bit set. The offline cases point the api_url system property
 * elsewhere for one sync, restore it, then check that the changes stay pending and go out with the
 * next sync.
 */
package ru.pelraro.sync;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadFoldersCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A delete and a read mark made in the app (the search screen's mass-operation bar) reach the mail
 * server stand-in with the account's offline sync job (the delete's edit requests it); without a
 * connection they stay on the device, marked, and go with the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBarChangesReachServerTest {

    /**
     * The account signed in as the current one before every test.
     */
    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private MailServer server;
    /**
     * The mailbox context from sign-in, used by the commands and by the server reads.
     */
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        mailbox = TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
        // Folders are loaded and awaited for up to 10 s before any test opens the search screen.
        new LoadFoldersCommand(app, mailbox).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private void settle() throws InterruptedException {
        // Drains pending work through the shared helper; it is called after each UI step so that
        // the next step sees that step's result.
        TestMailServer.settle(app, 4);
    }

    /**
     * Selects all mails from bob on the search screen and taps the bar's button.
     */
    private void onTheMailsOfBob(int button) throws Exception {
        // A search for mails from bob, with the FROM search type passed as the enum's string.
        Intent intent = new Intent(app, SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom("bob@localhost"))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        // Select-all comes first, so the given button then acts on every listed mail.
        activity.findViewById(R.id.mass_operation_select_all).performClick();
        settle();
        activity.findViewById(button).performClick();
        settle();
    }

    /**
     * The offline sync the edit asked for, run as the system runs it: through DirectIntentReceiver
     * and the job service it binds.
     */
    private void runRequestedSync() throws Exception {
        // Waits for the edit's background work so that its sync request has queued the receiver
        // start.
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        // Earlier started services are skipped until the receiver's start; a null start would fail
        // on the next line.
        Intent start = shadowApp.getNextStartedService();
        while (start != null && !DirectIntentReceiver.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowApp.getNextStartedService();
        }
        assertEquals(OfflineSyncTaskService.class.getName(), start.getStringExtra("extra_service_class"));
        // The job service is created first and its binder registered for the execute intent, so
        // the receiver's bind reaches it.
        OfflineSyncTaskService job = Robolectric.buildService(OfflineSyncTaskService.class).create().get();
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setClassName(app, OfflineSyncTaskService.class.getName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(execute,
                new ComponentName(app, OfflineSyncTaskService.class), job.onBind(execute));
        Robolectric.buildService(DirectIntentReceiver.class, start).create().startCommand(0, 1);
        // The usual drain: three rounds of the main looper followed by an Arbiter idle wait of up
        // to 10 s, then one final looper drain.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long movesPending() throws Exception {
        // Counts the rows whose changes column has bit 16 set, using a raw SQL bitwise test.
        return MailContentProvider.<MailMessage, Integer>getDao(app, MailMessage.class).queryBuilder()
                .where().raw("(" + MailMessage.COL_NAME_CHANGES + " & 16) != 0").countOf();
    }

    @Test
    public void deletedMailsGoToTheServersTrash() throws Exception {
        onTheMailsOfBob(R.id.mass_operation_delete);
        runRequestedSync();

        // Folder 500002 must hold the mail and folder 0 must not; on failure, the first argument
        // prints the subjects of folder 500002.
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500002L).toString(),
                TestMailServer.subjectsIn(app, mailbox, 500002L).contains("Lunch on Friday"));
        assertTrue(!TestMailServer.subjectsIn(app, mailbox, 0L).contains("Lunch on Friday"));
        // No row may keep the bit after the sync.
        assertEquals(0, movesPending());
    }

    @Test
    public void withoutAConnectionTheDeleteWaitsForTheNextSync() throws Exception {
        onTheMailsOfBob(R.id.mass_operation_delete);
        // The property is saved and put back right after the sync, so only this one sync sees the
        // changed api_url.
        String url = System.getProperty("api_url");
        System.setProperty("api_url", "http://127.0.0.1:1");
        runRequestedSync();
        System.setProperty("api_url", url);

        // Both rows keep the bit, and the server folder is unchanged.
        assertEquals(2, movesPending());
        assertTrue(!TestMailServer.subjectsIn(app, mailbox, 500002L).contains("Lunch on Friday"));

        ((DefaultDataManagerImpl) CommonDataManager.from(app)).requestSyncOfflineData(LOGIN, new Bundle());
        // The next sync is requested directly on the data manager and run through the receiver
        // again; it moves the mail and clears the bits.
        runRequestedSync();
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500002L).contains("Lunch on Friday"));
        assertEquals(0, movesPending());
    }

    /**
     * Whether the server holds the inbox mail of the subject unread, as the app's list request
     * reads it.
     */
    private boolean unreadOnServer(String subject) throws Exception {
        // A group holding a single GetMailListRequest for folder 0, executed on the Arbiter and
        // awaited for up to 10 s.
        ServerCommandGroup group = new ServerCommandGroup(app, mailbox, GetMailListRequest.class);
        group.addCommand(new GetMailListRequest(app, new GetMailListRequest.Params(mailbox, 0L, null, null, 0, 60, null)));
        Object status = group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
        // The status is cast to CommandStatus.OK, so any other status fails the test with a
        // ClassCastException; the first mail with the subject decides the result.
        for (Object message : (java.util.List<?>) ((CommandStatus.OK<?>) status).getData()) {
            if (subject.equals(((MailMessage) message).getSubject())) {
                return ((MailMessage) message).isUnread();
            }
        }
        // A missing subject fails the test instead of counting as read.
        throw new AssertionError("no mail " + subject);
    }

    private long marksPending() throws Exception {
        // The same count as movesPending, but on bit 1.
        return MailContentProvider.<MailMessage, Integer>getDao(app, MailMessage.class).queryBuilder()
                .where().raw("(" + MailMessage.COL_NAME_CHANGES + " & 1) != 0").countOf();
    }

    @Test
    public void mailsMarkedReadAreReadOnTheServer() throws Exception {
        onTheMailsOfBob(R.id.mass_operation_mark_read);
        // This sync runs through the helper rather than through the receiver.
        TestMailServer.runOfflineSync(app, LOGIN);

        assertTrue(!unreadOnServer("Lunch on Friday"));
        assertTrue(!unreadOnServer("Re: Lunch on Friday"));
        assertEquals(0, marksPending());
    }

    @Test
    public void withoutAConnectionTheMarksWaitForTheNextSync() throws Exception {
        onTheMailsOfBob(R.id.mass_operation_mark_read);
        String url = System.getProperty("api_url");
        System.setProperty("api_url", "http://127.0.0.1:1");
        // The same swap of api_url, for a single sync.
        TestMailServer.runOfflineSync(app, LOGIN);
        System.setProperty("api_url", url);

        // Two rows keep the bit, and the server still holds the mail unread.
        assertEquals(2, marksPending());
        assertTrue(unreadOnServer("Lunch on Friday"));

        // The second sync, with the restored URL, sends the marks and clears the bits.
        TestMailServer.runOfflineSync(app, LOGIN);
        assertTrue(!unreadOnServer("Lunch on Friday"));
        assertEquals(0, marksPending());
    }
}
