package ru.pelraro.logic.prefetch;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.SlideStackActivity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prefetch: once the mailbox's list of the folder on screen is loaded from the mail server
 * stand-in, the bodies of its unread mails are loaded into the database, so that they open
 * without another request.
 */
@RunWith(RobolectricTestRunner.class)
public class MailPrefetchTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Starts the server with the configuration it sends, signs in and opens the mailbox.
     */
    private void openMailbox(String configuration) throws Exception {
        server = TestMailServer.startConfigured(TestMailServer.seedData(), configuration);
        MailboxContext mailbox = TestMailServer.signIn(app, server, LOGIN, "alice-pass");
        ((MailApplication) app).getDataManager().setCurrentProfile(mailbox.getProfile());
        Robolectric.buildActivity(SlideStackActivity.class).setup();
        for (int i = 0; i < 8; i++) {
            Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MailMessageContent storedContent(String id) throws Exception {
        return MailContentProvider.getDao(app, MailMessageContent.class).queryBuilder().where()
                .eq(MailMessageContent.COL_NAME_ACCOUNT, LOGIN).and().eq(MailMessageContent.COL_NAME_ID, id).queryForFirst();
    }

    @Test
    public void theInboxsUnreadMailsAreStoredWithTheirBodies() throws Exception {
        openMailbox("{\"notification_smart_replies\": {\"enabled\": true}, \"prefetch\": {\"enabled\": true}}");

        assertTrue(storedContent("a1").getBodyHTML(), storedContent("a1").getBodyHTML().contains("Shall we meet at noon?"));
        assertTrue(storedContent("a2").getBodyHTML(), storedContent("a2").getBodyHTML().contains("Or at one"));
        // The read mail is left to be loaded when it is opened.
        assertNull(storedContent("a3"));
    }

    /**
     * The prefetch is the notification smart replies' (MailPrefetcher.isEnabled): with them on but
     * the configuration's prefetch switch off, the list loads and no body is loaded ahead.
     */
    @Test
    public void withThePrefetchOffInTheConfigurationNoBodyIsLoaded() throws Exception {
        openMailbox("{\"notification_smart_replies\": {\"enabled\": true}}");

        assertNull(storedContent("a1"));
        assertNull(storedContent("a2"));
    }
}
