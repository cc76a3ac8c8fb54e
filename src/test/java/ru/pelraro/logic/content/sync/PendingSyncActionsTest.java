/*
 * Each test seeds one inbox folder and one unread mail m1 for LOGIN. It then submits folder marks,
 * either through the data manager or directly through a sync action type's add-actions factory.
 * Afterwards it checks the message row and what CollectPendingSyncActionsDbCmd returns for a
 * login. run blocks on each command, so the steps of a test happen in order. The tests expect one
 * queued action to come out as a SingleSyncActionCommand, two undone actions as one AppFragment
 * carrying both, and deleting one login's actions to keep another login's.
 */
package ru.pelraro.logic.content.sync;

import android.content.Context;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.UndoDbCmd;
import ru.pelraro.data.cmd.database.folders.mark.MarkFoldersParams;
import ru.pelraro.data.cmd.database.sync.CollectPendingSyncActionsDbCmd;
import ru.pelraro.data.cmd.database.sync.DeleteAllPendingSyncActionDbCmd;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.sync.pending.AppFragment;
import ru.pelraro.logic.cmd.sync.pending.SingleSyncActionCommand;
import ru.pelraro.logic.cmd.sync.pending.SyncCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.MailCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A folder mark, as the data manager submits it, marks the folder's mails and queues a pending
 * sync action in the database; the collector of the account then yields it for sending.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingSyncActionsTest {

    /**
     * The login that owns the folder, the mail and the marks.
     */
    private static final String LOGIN = "user@localhost";
    /**
     * A second login whose action must survive the deletion of LOGIN's actions.
     */
    private static final String OTHER = "other@localhost";

    private final Context app = RuntimeEnvironment.getApplication();
    private final Dao<MailMessage, Integer> messages = MailContentProvider.getDao(app, MailMessage.class);
    /**
     * Folder 0, created in setUp, with one unread mail in it, so marking it has a row to change.
     */
    private final MailBoxFolder inbox = new MailBoxFolder("Inbox", 0);

    /**
     * Waits at most five seconds for the command's future and casts its value; a timeout throws
     * and fails the test.
     */
    private CommandResult.Result<?, ?> run(MailCommand<?, ?> command) throws Exception {
        return (CommandResult.Result<?, ?>) command.execute(Arbiter.from(app)).get(5, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() throws SQLException {
        inbox.setAccountName(LOGIN);
        // An unread count of 1 matches the single unread message created below.
        inbox.setUnreadMessagesCount(1);
        MailContentProvider.<MailBoxFolder, Integer>getDao(app, MailBoxFolder.class).create(inbox);
        // m1 in folder 0 of LOGIN; its unread flag is what unread() reads back.
        MailMessage message = new MailMessage("m1", LOGIN, 0);
        message.setUnread(true);
        messages.create(message);
    }

    /**
     * Runs the add command of the folder-mark action type with UNREAD_UNSET on the inbox. The
     * returned result carries the database result that UndoDbCmd needs.
     */
    private CommandResult.Result<?, ?> markFolders() throws Exception {
        return run(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory().create(app, mailbox(LOGIN),
                MarkFoldersParams.create(Collections.singletonList(inbox), MarkOperation.UNREAD_UNSET)));
    }

    private boolean unread() throws SQLException {
        // queryForFirst yields null if m1 is missing, and isUnread would then throw.
        return messages.queryBuilder().where().eq("_id", "m1").queryForFirst().isUnread();
    }

    private Queue<?> collect() throws Exception {
        return collect(LOGIN);
    }

    /**
     * The collector's data is the queue of sync commands waiting to be sent for that login.
     */
    private Queue<?> collect(String login) throws Exception {
        return (Queue<?>) run(new CollectPendingSyncActionsDbCmd(app, login)).getData();
    }

    @Test
    public void folderMarkOfTheDataManagerIsQueuedAndCollectedForSending() throws Exception {
        CommonDataManager dataManager = CommonDataManager.from(app);
        dataManager.setCurrentProfile(new MailboxProfile(LOGIN));
        // A one-element array lets the lambda set a flag that a captured local could not reassign.
        final boolean[] completed = {false};
        dataManager.markFolder(inbox, callback -> callback.onValue(() -> completed[0] = true));
        assertTrue(Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS));
        // The completion may be posted to the main looper, so the looper is drained after the
        // background work and before completed is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed[0]);
        assertFalse(unread());

        Queue<?> commands = collect();
        assertEquals(1, commands.size());
        SyncCommand command = (SyncCommand) commands.peek();
        assertTrue(command instanceof SingleSyncActionCommand);
        assertEquals(1, command.getActions().size());
    }

    @Test
    public void undoneActionsAreCollectedAsOneBatch() throws Exception {
        CommandResult.Result<?, ?> first = markFolders();
        CommandResult.Result<?, ?> second = markFolders();
        // The undos run in reverse order of the marks, second first. After both, m1 is unread
        // again, yet the test expects both pending actions to still be collected.
        run(new UndoDbCmd<>(app, PendingSyncAction.class, second.getDatabaseResult()));
        run(new UndoDbCmd<>(app, PendingSyncAction.class, first.getDatabaseResult()));
        assertTrue(unread());

        Queue<?> commands = collect();
        assertEquals(1, commands.size());
        assertTrue(commands.peek() instanceof AppFragment);
        assertEquals(2, ((SyncCommand) commands.peek()).getActions().size());
    }

    @Test
    public void logoutDropsOnlyTheAccountsActions() throws Exception {
        markFolders();
        // An action of another type for OTHER, so the deletion below has a row it must keep.
        run(SyncActionType.DROP_MAIL_CATEGORY.getAddActionsFactory().create(app, mailbox(OTHER),
                new DropCategoryParams(false, "m2")));

        // Removes every pending action of LOGIN.
        run(new DeleteAllPendingSyncActionDbCmd(app, LOGIN));

        assertTrue(collect(LOGIN).isEmpty());
        // The folder-mark info rows must go as well, not only the pending actions themselves.
        assertEquals(0, MailContentProvider.getDao(app, ChangeFolderMarkSyncInfo.class).countOf());
        assertEquals(1, collect(OTHER).size());
    }

    /**
     * A context over a profile that has only the login set.
     */
    private static MailboxContext mailbox(String login) {
        return new BaseMailboxContext(new MailboxProfile(login));
    }
}
