/*
 * setUp builds one account with folders 0 and 1, and one thread "t1". Its representation row sits
 * in folder 0, unread, with two messages, and the thread has two unread messages of its own in
 * folder 0. The tests run the thread mark and thread move database commands through the Arbiter.
 * They then check the representation row and the folders' unread counters. Every expected value
 * starts from setUp's numbers: folder 0 begins with 2 unread and folder 1 with 0.
 */
package ru.pelraro.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.threads.mark.MarkThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.move.MoveThreadsDbCmd;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MarkOperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Marking and moving whole threads as the thread editor submits it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadEditsTest {

    private static final String LOGIN = "user@localhost";

    private Context app;
    /**
     * Kept as a field because both tests read the thread's representation back through it.
     */
    private Dao<MailThreadRepresentation, Integer> representations;

    @Before
    public void setUp() throws SQLException {
        app = RuntimeEnvironment.getApplication();
        representations = MailContentProvider.getDao(app, MailThreadRepresentation.class);
        Dao<MailBoxFolder, Integer> folders = MailContentProvider.getDao(app, MailBoxFolder.class);
        // The mark test works on folder 0; the move test moves the thread from 0 to 1.
        for (long id : new long[]{0, 1}) {
            MailBoxFolder folder = new MailBoxFolder("Folder" + id, id);
            folder.setAccountName(LOGIN);
            // Folder 0 counts the two unread messages created below. Folder 1 starts at 0, so any
            // unread count it has after the move came with the thread.
            folder.setUnreadMessagesCount(id == 0 ? 2 : 0);
            folders.create(folder);
        }
        MailThread thread = new MailThread("t1", LOGIN);
        MailContentProvider.<MailThread, Integer>getDao(app, MailThread.class).create(thread);
        // The representation is built from the stored thread and placed in folder 0. It is marked
        // unread with a message count of 2, matching the two messages below.
        MailThreadRepresentation representation = new MailThreadRepresentation(thread, 0);
        representation.setUnread(true);
        representation.setMessagesCount(2);
        representations.create(representation);
        Dao<MailMessage, Integer> messages = MailContentProvider.getDao(app, MailMessage.class);
        for (String id : new String[]{"m1", "m2"}) {
            MailMessage message = new MailMessage(id, LOGIN, 0);
            // Each message is linked to the thread by its id "t1" and placed in folder 0.
            message.setMailThreadId("t1");
            message.setUnread(true);
            messages.create(message);
        }
    }

    private MailThreadRepresentation representation() throws SQLException {
        // Finds the row by the "mail_thread" column value "t1". queryForFirst returns null when
        // nothing matches, and the callers would then fail on the null.
        return representations.queryBuilder().where().eq("mail_thread", "t1").queryForFirst();
    }

    @Test
    public void readingAThreadReadsItsMailsAndItsRow() throws Exception {
        // UNREAD_UNSET applied to the single thread "t1" of this login, in folder 0, marks the
        // thread as read.
        Object result = new MarkThreadsDbCmd(app, new MarkThreadsDbCmd.Params(MarkOperation.UNREAD_UNSET,
                Collections.singletonList("t1"), LOGIN, 0)).execute(Arbiter.from(app)).get(5, TimeUnit.SECONDS);

        assertTrue(DatabaseCommand.statusOK(result));
        assertFalse(representation().isUnread());
        // Folder 0 started with 2 unread. Both messages of t1 are now read, and 2 - 2 gives the
        // expected 0.
        assertEquals(0, MailContentProvider.<MailBoxFolder, Integer>getDao(app, MailBoxFolder.class)
                .queryBuilder().where().eq("_id", 0L).queryForFirst().getUnreadMessagesCount());
    }

    @Test
    public void aMovedThreadTakesItsRowToTheTargetFolder() throws Exception {
        // The arguments are the login, the thread ids, source folder 0 and target folder 1.
        Object result = new MoveThreadsDbCmd(app, new MoveThreadsDbCmd.Params(LOGIN,
                Collections.singletonList("t1"), 0, 1)).execute(Arbiter.from(app)).get(5, TimeUnit.SECONDS);

        assertTrue(DatabaseCommand.statusOK(result));
        assertEquals(1, representation().getFolderId());
        // The message count stays at 2: moving the thread does not change its size.
        assertEquals(2, representation().getMessagesCount());
        // Folder 1 went from 0 to 2 unread, so the thread's two unread messages are counted in the
        // target folder.
        assertEquals(2, MailContentProvider.<MailBoxFolder, Integer>getDao(app, MailBoxFolder.class)
                .queryBuilder().where().eq("_id", 1L).queryForFirst().getUnreadMessagesCount());
    }
}
