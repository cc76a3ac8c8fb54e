/*
 * Each test starts a fresh test server, signs in and makes that mailbox's profile the current one
 * of the application's data manager. It then builds a loader from the data manager and drives it
 * through refresh, which records every RefreshResult the loader reports into results. The tests
 * read the last recorded result and query the message table directly. setUp must run before any
 * loader is built, because the data manager creates its jobs for the current profile, and tearDown
 * stops the server after every test.
 */
package ru.pelraro.logic.content.impl;

import android.app.Application;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cache.PagedContentLoader;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.RefreshResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mailbox jobs that reach the mail server, through the data manager the application creates,
 * against the mail server stand-in: a folder's mails come from the server into the database, a
 * search finds the server's mails, and a refresh that can't reach the server keeps what is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MailServerJobsTest {

    /**
     * The account the server signs in with, and the account every query in stored filters on.
     */
    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * DAO over the shared content database, so the tests check the stored rows directly and not
     * through the loader.
     */
    private final Dao<MailMessage, Integer> messages = MailContentProvider.getDao(app, MailMessage.class);
    /**
     * Holds every value passed to onResult during the latest refresh, so the last element is taken
     * as that refresh's outcome.
     */
    private final List<Object> results = new ArrayList<>();
    private MailServer server;
    private CommonDataManager dataManager;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext mailbox = TestMailServer.signIn(app, server, LOGIN, "alice-pass");
        // The application's own data manager, so loaders created from it use the profile set on
        // the next line.
        dataManager = ((MailApplication) app).getDataManager();
        dataManager.setCurrentProfile(mailbox.getProfile());
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * The listener records results only. After starting the refresh, the method alternates three
     * times between waiting for the arbiter's background work and draining the main looper. Work
     * finished in the background can post to the main thread, and that can queue more background
     * work. The loader is released at the end, so a second refresh in the same test cannot add
     * results from the first.
     */
    private <R> void refresh(PagedContentLoader<?, R> loader) throws InterruptedException {
        loader.observe(callback -> callback.onValue(new PagedContentLoader.PagedContentListener<R>() {
            public void onStart() { }
            public void onItem(R item) { }
            public void onResult(RefreshResult result) {
                results.add(result);
            }
            public void onSource(CountEvent event) { }
            public void onHasMore(boolean hasMore) { }
            public void onTimestamp(long timestamp) { }
            public void onRefreshing(boolean show) { }
        }));
        // Clearing here, before refresh, keeps an earlier refresh's results from being read as
        // this one's outcome.
        results.clear();
        loader.refresh();
        for (int i = 0; i < 3; i++) {
            // awaitIdle returns false if work is still running after ten seconds, and the test
            // then fails instead of checking a half-done state.
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // As a screen does when it goes: the loader no longer reports.
        loader.release();
    }

    /**
     * Returns the ids of LOGIN's messages in the given folder. Callers check only membership and
     * count, never order.
     */
    private List<String> stored(long folderId) throws Exception {
        List<String> ids = new ArrayList<>();
        for (MailMessage message : messages.queryBuilder().where().eq("account", LOGIN).and().eq("folder_id", folderId).query()) {
            ids.add(message.getId());
        }
        return ids;
    }

    @Test
    public void aFoldersMailsComeFromTheServerIntoTheDatabase() throws Exception {
        // Folder 0 is read back below as the inbox.
        refresh(dataManager.createMessageListUseCase(new AccessCallBackHolder(null, null), 0L, true));

        assertEquals(RefreshResult.SUCCESS, results.get(results.size() - 1));
        List<String> inbox = stored(0L);
        // containsAll together with a size of 3 means exactly a1, a2 and a3 with no extra rows; on
        // failure the message prints the stored ids.
        assertTrue(inbox.toString(), inbox.containsAll(List.of("a1", "a2", "a3")));
        assertEquals(3, inbox.size());
    }

    @Test
    public void aSearchFindsTheServersMailsThatMatch() throws Exception {
        refresh(dataManager.createSearchMessagesUseCase(new AccessCallBackHolder(null, null),
                MailboxSearch.createSearchForText("report"), true, true));

        assertEquals(RefreshResult.SUCCESS, results.get(results.size() - 1));
        // a3 must be stored and a1 must not, so only the search's match reached the database.
        // These two queries do not filter by account.
        assertTrue(messages.queryBuilder().where().eq("_id", "a3").queryForFirst() != null);
        assertTrue(messages.queryBuilder().where().eq("_id", "a1").queryForFirst() == null);
    }

    @Test
    public void whenTheServerCannotBeReachedTheStoredListStaysAndARetryIsOffered() throws Exception {
        refresh(dataManager.createMessageListUseCase(new AccessCallBackHolder(null, null), 0L, true));
        // The first refresh has already stored three mails, so the second refresh can fail only at
        // the network.
        server.stop();

        refresh(dataManager.createMessageListUseCase(new AccessCallBackHolder(null, null), 0L, true));

        // The failed refresh must leave the three rows from the first refresh in place.
        assertEquals(3, stored(0L).size());
        assertEquals(RefreshResult.ERROR_CAN_RETRY, results.get(results.size() - 1));
    }
}
