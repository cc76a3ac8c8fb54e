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
 * A delete made in the app (the search screen's mass-operation bar) reaches the mail server
 * stand-in with the account's offline sync job, which the edit requests; without a connection it
 * stays on the device, marked, and goes with the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteReachesServerTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private MailServer server;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        mailbox = TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
        new LoadFoldersCommand(app, mailbox).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private void settle() throws InterruptedException {
        TestMailServer.settle(app, 4);
    }

    private void deleteTheMailsOfBob() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom("bob@localhost"))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        activity.findViewById(R.id.mass_operation_select_all).performClick();
        settle();
        activity.findViewById(R.id.mass_operation_delete).performClick();
        settle();
    }

    /**
     * The offline sync the edit asked for, run as the system runs it: through DirectIntentReceiver
     * and the job service it binds.
     */
    private void runRequestedSync() throws Exception {
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        Intent start = shadowApp.getNextStartedService();
        while (start != null && !DirectIntentReceiver.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowApp.getNextStartedService();
        }
        assertEquals(OfflineSyncTaskService.class.getName(), start.getStringExtra("extra_service_class"));
        OfflineSyncTaskService job = Robolectric.buildService(OfflineSyncTaskService.class).create().get();
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setClassName(app, OfflineSyncTaskService.class.getName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(execute,
                new ComponentName(app, OfflineSyncTaskService.class), job.onBind(execute));
        Robolectric.buildService(DirectIntentReceiver.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long movesPending() throws Exception {
        return MailContentProvider.<MailMessage, Integer>getDao(app, MailMessage.class).queryBuilder()
                .where().raw("(" + MailMessage.COL_NAME_CHANGES + " & 16) != 0").countOf();
    }

    @Test
    public void deletedMailsGoToTheServersTrash() throws Exception {
        deleteTheMailsOfBob();
        runRequestedSync();

        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500002L).toString(),
                TestMailServer.subjectsIn(app, mailbox, 500002L).contains("Lunch on Friday"));
        assertTrue(!TestMailServer.subjectsIn(app, mailbox, 0L).contains("Lunch on Friday"));
        assertEquals(0, movesPending());
    }

    @Test
    public void withoutAConnectionTheDeleteWaitsForTheNextSync() throws Exception {
        deleteTheMailsOfBob();
        String url = System.getProperty("api_url");
        System.setProperty("api_url", "http://127.0.0.1:1");
        runRequestedSync();
        System.setProperty("api_url", url);

        assertEquals(2, movesPending());
        assertTrue(!TestMailServer.subjectsIn(app, mailbox, 500002L).contains("Lunch on Friday"));

        ((DefaultDataManagerImpl) CommonDataManager.from(app)).requestSyncOfflineData(LOGIN, new Bundle());
        runRequestedSync();
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500002L).contains("Lunch on Friday"));
        assertEquals(0, movesPending());
    }
}
