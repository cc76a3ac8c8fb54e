/*
 * Seeds an inbox with an unread count of 2, a thread t1, and two unread mails in that thread. It
 * then marks mails read through MarkMessagesCommand and checks three things: the rows, each mail's
 * change bitmask, and the folder's unread count. The DatabaseResult from the mark is given to a
 * DataCommand, whose undo must restore all three and call the undo listener. A second test marks
 * the same mail twice and expects the count to drop only once.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.DatabaseResult;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Marking mails read as the mail editor submits it (MarkMessagesCommand over UpdateMailMessageFlag)
 * and taking it back through the undoable DataCommand the editor hands the result to.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkAndUndoTest {

    private static final String LOGIN = "user@localhost";

    private Context app;
    private Dao<MailMessage, Integer> messages;
    private Dao<MailBoxFolder, Integer> folders;

    /**
     * The inbox unread count of 2 matches the two unread mails created below, so marking both read
     * should bring it to 0.
     */
    @Before
    public void setUp() throws SQLException {
        app = RuntimeEnvironment.getApplication();
        messages = MailContentProvider.getDao(app, MailMessage.class);
        folders = MailContentProvider.getDao(app, MailBoxFolder.class);
        MailBoxFolder inbox = new MailBoxFolder("Inbox", 0);
        inbox.setAccountName(LOGIN);
        inbox.setUnreadMessagesCount(2);
        folders.create(inbox);
        // Both mails point to thread t1, which has a representation in folder 0.
        MailThread thread = new MailThread("t1", LOGIN);
        MailContentProvider.<MailThread, Integer>getDao(app, MailThread.class).create(thread);
        MailContentProvider.<MailThreadRepresentation, Integer>getDao(app, MailThreadRepresentation.class)
                .create(new MailThreadRepresentation(thread, 0));
        for (String id : new String[]{"m1", "m2"}) {
            MailMessage message = new MailMessage(id, LOGIN, 0);
            message.setMailThreadId("t1");
            message.setUnread(true);
            messages.create(message);
        }
    }

    /**
     * Runs the mark with UNREAD_UNSET and waits up to five seconds. It fails unless the status is
     * OK, then returns the DatabaseResult held as the status data, which undo needs later.
     */
    private DatabaseResult markRead(String... ids) throws Exception {
        CommandStatus<?> status = (CommandStatus<?>) new MarkMessagesCommand(app, mailbox(), MarkOperation.UNREAD_UNSET, ids)
                .execute(Arbiter.from(app)).get(5, TimeUnit.SECONDS);
        assertTrue(status instanceof CommandStatus.OK);
        return (DatabaseResult) status.getData();
    }

    private MailMessage stored(String id) throws SQLException {
        // Looks a mail up by its _id column; queryForFirst returns null when no row matches.
        return messages.queryBuilder().where().eq("_id", id).queryForFirst();
    }

    private int inboxUnread() throws SQLException {
        // Folder id 0 is the inbox created in setUp.
        return folders.queryBuilder().where().eq("_id", 0L).queryForFirst().getUnreadMessagesCount();
    }

    @Test
    public void markReadChangesTheRowsAndUndoRestoresThem() throws Exception {
        DatabaseResult before = markRead("m1", "m2");

        assertFalse(stored("m1").isUnread());
        // After the mark, the test expects the value 1 in m2's change bitmask.
        assertEquals(1, stored("m2").getLocalChangesBitmask());
        assertEquals(0, inboxUnread());

        // This command is never executed. It only receives the mark's DatabaseResult through
        // setResult before undo is called.
        DataCommand<MailMessage> action = new DataCommand<>(app, MailMessage.class);
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterward, because captured locals must be effectively final.
        final boolean[] undoRun = {false};
        action.addUndoPreparedListener(new UndoPreparedListener() {
            @Override
            public void onUndoPrepared() {
            }

            @Override
            public void onUndoCancelled() {
            }

            @Override
            public void onUndoRun(@NonNull Context context) {
                undoRun[0] = true;
            }
        });
        action.setResult(before);
        action.undo(app);
        // Undo runs through the Arbiter, so the test waits for it to go idle and then drains the
        // main looper before checking the listener flag and the rows.
        assertTrue(Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(undoRun[0]);
        assertTrue(stored("m1").isUnread());
        assertEquals(0, stored("m2").getLocalChangesBitmask());
        assertEquals(2, inboxUnread());
    }

    @Test
    public void mailAlreadyReadIsNotCountedAgain() throws Exception {
        // The first call takes the count from 2 to 1. The second finds m1 already read and must
        // leave the count at 1.
        markRead("m1");
        markRead("m1");

        assertEquals(1, inboxUnread());
    }

    private static MailboxContext mailbox() {
        return new BaseMailboxContext(new MailboxProfile(LOGIN));
    }
}
