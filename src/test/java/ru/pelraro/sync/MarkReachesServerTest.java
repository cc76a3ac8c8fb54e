package ru.pelraro.sync;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadFoldersCommand;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A read mark made in the app (the search list's mass-operation bar) reaches the mail server
 * stand-in with the account's offline sync job; without a connection it waits for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkReachesServerTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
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

    private void markTheMailsOfBobRead() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom("bob@localhost"))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        activity.findViewById(R.id.mass_operation_select_all).performClick();
        settle();
        activity.findViewById(R.id.mass_operation_mark_read).performClick();
        settle();
    }

    private void runSync() throws Exception {
        TestMailServer.runOfflineSync(app, LOGIN);
    }

    /**
     * Whether the server holds the inbox mail of the subject unread, as the app's list request
     * reads it.
     */
    private boolean unreadOnServer(String subject) throws Exception {
        ServerCommandGroup group = new ServerCommandGroup(app, mailbox, GetMailListRequest.class);
        group.addCommand(new GetMailListRequest(app, new GetMailListRequest.Params(mailbox, 0L, null, null, 0, 60, null)));
        Object status = group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
        for (Object message : (java.util.List<?>) ((CommandStatus.OK<?>) status).getData()) {
            if (subject.equals(((MailMessage) message).getSubject())) {
                return ((MailMessage) message).isUnread();
            }
        }
        throw new AssertionError("no mail " + subject);
    }

    private long marksPending() throws Exception {
        return MailContentProvider.<MailMessage, Integer>getDao(app, MailMessage.class).queryBuilder()
                .where().raw("(" + MailMessage.COL_NAME_CHANGES + " & 1) != 0").countOf();
    }

    @Test
    public void mailsMarkedReadAreReadOnTheServer() throws Exception {
        markTheMailsOfBobRead();
        runSync();

        assertTrue(!unreadOnServer("Lunch on Friday"));
        assertTrue(!unreadOnServer("Re: Lunch on Friday"));
        assertEquals(0, marksPending());
    }

    @Test
    public void withoutAConnectionTheMarksWaitForTheNextSync() throws Exception {
        markTheMailsOfBobRead();
        String url = System.getProperty("api_url");
        System.setProperty("api_url", "http://127.0.0.1:1");
        runSync();
        System.setProperty("api_url", url);

        assertEquals(2, marksPending());
        assertTrue(unreadOnServer("Lunch on Friday"));

        runSync();
        assertTrue(!unreadOnServer("Lunch on Friday"));
        assertEquals(0, marksPending());
    }
}
