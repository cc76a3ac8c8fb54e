package ru.pelraro.logic.content.sync;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.UndoDbCmd;
import ru.pelraro.data.cmd.database.folders.mark.MarkFoldersParams;
import ru.pelraro.data.cmd.database.sync.CollectPendingSyncActionsDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.data.transport.Transport;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.sync.pending.AppFragment;
import ru.pelraro.logic.cmd.sync.pending.SingleSyncActionCommand;
import ru.pelraro.logic.cmd.sync.pending.SyncCommand;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.FolderInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A folder mark, as the data manager submits it, queues a pending sync action in the database;
 * the collector of the account then yields it for sending.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingSyncActionsTest {

    private static final String LOGIN = "user@localhost";

    private final Context app = RuntimeEnvironment.getApplication();

    private CommandResult.Result<?, ?> run(MailCommand<?, ?> command) throws Exception {
        return (CommandResult.Result<?, ?>) command.execute(Arbiter.from(app)).get(5, TimeUnit.SECONDS);
    }

    private CommandResult.Result<?, ?> markFolders() throws Exception {
        return run(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory().create(app, mailbox(),
                MarkFoldersParams.create(Collections.singletonList(new MailBoxFolder("Inbox", 0)),
                        MarkOperation.UNREAD_UNSET)));
    }

    private Queue<?> collect() throws Exception {
        return (Queue<?>) run(new CollectPendingSyncActionsDbCmd(app, LOGIN)).getData();
    }

    @Test
    public void queuedFolderMarkIsCollectedForSending() throws Exception {
        PendingSyncAction action = (PendingSyncAction) markFolders().getData();

        Queue<?> commands = collect();
        assertEquals(1, commands.size());
        SyncCommand command = (SyncCommand) commands.peek();
        assertTrue(command instanceof SingleSyncActionCommand);
        assertEquals(Arrays.asList(action), command.getActions());
    }

    @Test
    public void undoneActionsAreCollectedAsOneBatch() throws Exception {
        markFolders();
        CommandResult.Result<?, ?> second = markFolders();
        CommandResult.Result<?, ?> third = markFolders();
        run(new UndoDbCmd<>(app, PendingSyncAction.class, second.getDatabaseResult()));
        run(new UndoDbCmd<>(app, PendingSyncAction.class, third.getDatabaseResult()));

        Object[] commands = collect().toArray();
        assertEquals(2, commands.length);
        assertTrue(commands[0] instanceof SingleSyncActionCommand);
        assertTrue(commands[1] instanceof AppFragment);
        assertEquals(2, ((SyncCommand) commands[1]).getActions().size());
    }

    private static MailboxContext mailbox() {
        final MailboxProfile profile = new MailboxProfile(LOGIN);
        return new MailboxContext() {
            @Override
            public MailboxProfile getProfile() {
                return profile;
            }

            @Override
            public long getActiveFolderId() {
                return 0;
            }

            @Override
            public Transport getTransport() {
                throw new UnsupportedOperationException();
            }

            @Override
            public FolderInfo getFolder(long folderId) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void updateFolderName(long folderId, String newName) {
                throw new UnsupportedOperationException();
            }

            @Override
            public <P> boolean executeCommand(ContactsCommand<P> command, P... params) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void setActiveFolder(long currentFolder) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isAuthorized() {
                return true;
            }

            @Override
            public void clearSession() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
