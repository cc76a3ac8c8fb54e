/*
 * Runs mailbox jobs through the CommonDataManager held by the application, for one account with
 * folders 0 and 1. Unread mails m1 and m2 sit in folder 0, and mail m3 sits in folder 1. Loads go
 * through the manager's message id cache. Edits go through a MailsEditorFactory for one mail id,
 * whose builder marks, moves or deletes. Edits run in the background, so each test waits for the
 * Arbiter and the main looper before reading rows back.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mailbox jobs of the content layer, through the data manager the application creates: a
 * folder's mails load from the database, and the mail editor marks, moves and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerJobsTest {

    private static final String LOGIN = "user@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run in declaration order, so app is already set when this DAO is created,
     * and the DAO is ready for seeding in setUp.
     */
    private final Dao<MailMessage, Integer> messages = MailContentProvider.getDao(app, MailMessage.class);
    private CommonDataManager dataManager;

    @Before
    public void setUp() throws SQLException {
        // A device account for the login is added before the profile is set, so the account exists
        // by the time edits run.
        AccountManager.get(app).addAccountExplicitly(new Account(LOGIN, "aol.mail.login.app"), null, null);
        Dao<MailBoxFolder, Integer> folders = MailContentProvider.getDao(app, MailBoxFolder.class);
        for (long id : new long[]{0, 1}) {
            MailBoxFolder folder = new MailBoxFolder("Folder " + id, id);
            folder.setAccountName(LOGIN);
            folders.create(folder);
        }
        for (String id : new String[]{"m1", "m2"}) {
            MailMessage message = new MailMessage(id, LOGIN, 0);
            message.setUnread(true);
            messages.create(message);
        }
        messages.create(new MailMessage("m3", LOGIN, 1));
        // The manager is the one the application creates, and its current profile is set to this
        // login before any load or edit.
        dataManager = ((MailApplication) app).getDataManager();
        dataManager.setCurrentProfile(new MailboxProfile(LOGIN));
    }

    private MailMessage stored(String id) throws SQLException {
        return messages.queryBuilder().where().eq("_id", id).queryForFirst();
    }

    private CommandBuilder<?> editMail(String id) {
        // Builds an editor for a single mail with no edit contexts, and skips the PIN check so the
        // tests need no PIN setup.
        return new EditorFactory.MailsEditorFactory(new String[]{id}, Collections.<EditOperationContextImpl>emptyList())
                .edit(dataManager).withoutPinAccessCheck();
    }

    /**
     * The test waits, drains the main looper, then waits again, because work posted to the main
     * thread after the first idle can start more Arbiter work, which the second wait covers.
     */
    private void awaitEdits() throws InterruptedException {
        assertTrue(Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS));
    }

    @Test
    public void aFoldersMailsLoadFromTheDatabase() throws Exception {
        // Asks for folder 0 with a limit of 10, so only m1 and m2 come back and m3 in folder 1 is
        // left out.
        List<MailMessage> loaded = dataManager.getMessageIdCache().listFor(0L).withLimit(10).execute().get(5, TimeUnit.SECONDS);

        assertEquals(2, loaded.size());
        for (MailMessage message : loaded) {
            assertEquals(0L, message.getFolderId());
        }
    }

    @Test
    public void markReadAndUndo() throws Exception {
        // withMarkOperation starts the edit and returns the action that undoes it later.
        UndoableAction action = editMail("m1").withMarkOperation(MarkOperation.UNREAD_UNSET);
        awaitEdits();
        assertFalse(stored("m1").isUnread());
        // m2 was not part of the edit, so it stays unread.
        assertTrue(stored("m2").isUnread());

        action.undo(app);
        awaitEdits();
        assertTrue(stored("m1").isUnread());
    }

    @Test
    public void moveToAFolder() throws Exception {
        editMail("m1").forFolder(1L);
        awaitEdits();

        assertEquals(1L, stored("m1").getFolderId());
    }

    @Test
    public void deleteMarksTheMailDeletedForTheNextSync() throws Exception {
        // A target of -1 is the delete. The test expects the row to remain with folder -1 and a
        // nonzero change bitmask.
        editMail("m2").forFolder(-1L);
        awaitEdits();

        assertEquals(-1L, stored("m2").getFolderId());
        assertTrue(stored("m2").getLocalChangesBitmask() != 0);
    }
}
