/*
 * Checks UpdateMailMoveFlagCommand on one unread mail m1 in folder 0, where folders 0 and 1 start
 * with unread counts of 1 and 0. A move to folder 1 must update the mail's folder, its change
 * bitmask and both counts. A DataCommand given the move's DatabaseResult must then undo all of it.
 * A move to -1 must leave the mail with no folder, and a move to folder 7, which was never
 * created, must return ERROR_FOLDER_NOT_EXIST and change nothing.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.os.Looper;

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
import ru.pelraro.data.cmd.server.MailCommandStatus;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moving and deleting mails as the mail editor submits it (UpdateMailMoveFlagCommand over
 * UpdateMailMessageMove), and taking a move back through the DataCommand the editor hands the
 * result to.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveAndDeleteTest {

    private static final String LOGIN = "user@localhost";

    private Context app;
    private Dao<MailMessage, Integer> messages;
    private Dao<MailBoxFolder, Integer> folders;

    @Before
    public void setUp() throws SQLException {
        app = RuntimeEnvironment.getApplication();
        messages = MailContentProvider.getDao(app, MailMessage.class);
        folders = MailContentProvider.getDao(app, MailBoxFolder.class);
        // Folder 0 starts with an unread count of 1, matching the unread mail m1 placed in it
        // below, and folder 1 starts with 0.
        for (long id : new long[]{0, 1}) {
            MailBoxFolder folder = new MailBoxFolder("Folder" + id, id);
            folder.setAccountName(LOGIN);
            folder.setUnreadMessagesCount(id == 0 ? 1 : 0);
            folders.create(folder);
        }
        MailMessage message = new MailMessage("m1", LOGIN, 0);
        message.setUnread(true);
        messages.create(message);
    }

    /**
     * Moves m1 to the given folder and returns the status within five seconds. Every test passes
     * the constant 4 unchanged.
     */
    private Object move(long folderId) throws Exception {
        return new UpdateMailMoveFlagCommand(app, new BaseMailboxContext(new MailboxProfile(LOGIN)), folderId, 4,
                new String[]{"m1"}).execute(Arbiter.from(app)).get(5, TimeUnit.SECONDS);
    }

    private MailMessage stored() throws SQLException {
        return messages.queryBuilder().where().eq("_id", "m1").queryForFirst();
    }

    private int unread(long folderId) throws SQLException {
        return folders.queryBuilder().where().eq("_id", folderId).queryForFirst().getUnreadMessagesCount();
    }

    @Test
    public void moveTakesTheUnreadCountAlongAndUndoBringsItBack() throws Exception {
        Object status = move(1);

        assertTrue(status instanceof CommandStatus.OK);
        assertEquals(1, stored().getFolderId());
        // Only bit 4, worth 16, is expected in the bitmask.
        assertEquals(1 << 4, stored().getLocalChangesBitmask());
        assertEquals(0, unread(0));
        assertEquals(1, unread(1));

        DataCommand<MailMessage> action = new DataCommand<>(app, MailMessage.class);
        // The status data is the move's DatabaseResult, and after undo the assertions below expect
        // m1 back in folder 0.
        action.setResult((DatabaseResult) ((CommandStatus<?>) status).getData());
        action.undo(app);
        // Undo is asynchronous, so the test waits for the Arbiter to go idle and drains the main
        // looper before reading any rows.
        assertTrue(Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        // Undo must reverse the counts too: folder 0 goes back to 1 and folder 1 to 0.
        assertEquals(0, stored().getFolderId());
        assertEquals(1, unread(0));
        assertEquals(0, unread(1));
    }

    @Test
    public void deleteMovesToNoFolderAndMarksTheMailForTheServer() throws Exception {
        // With -1 as the target the command still returns OK, and the mail gets the same bit as an
        // ordinary move.
        assertTrue(move(-1) instanceof CommandStatus.OK);

        assertEquals(-1, stored().getFolderId());
        assertEquals(1 << 4, stored().getLocalChangesBitmask());
        assertEquals(0, unread(0));
    }

    @Test
    public void moveToAFolderThatIsGoneChangesNothing() throws Exception {
        // Folder 7 was never created, so the command reports the error and folder 0 keeps m1 and
        // its count of 1.
        assertTrue(move(7) instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST);

        assertEquals(0, stored().getFolderId());
        assertEquals(1, unread(0));
    }
}
