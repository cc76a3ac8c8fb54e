/*
 * Serves meta threads and applies mark and move operations to them. Loading returns the in-memory
 * cache when it has entries and otherwise runs a database command for the current login. Lookup by
 * message id reads only the cache. Removal runs a ThreadPositionsCommand for the selected folder
 * and cancels the one started before it, so only the latest is kept. Updates go through
 * MetaThreadsRequest, which wraps each sync action command in a CommandGroup, submits it as an
 * undoable action and attaches a JustUndoPreparedListener.
 */
package ru.pelraro.logic.content.impl;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.ResultObservable;
import ru.pelraro.data.cmd.database.folders.mark.MarkParams;
import ru.pelraro.data.cmd.database.folders.move.MoveParams;
import ru.pelraro.data.cmd.database.metathreads.LoadMetaThreadsDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.CommandGroup;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.ThreadPositionsCommand;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.ThreadRepository;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CompletedObservable;

public class MetaThreadsManager implements ThreadRepository {
    private final DefaultDataManagerImpl dataManager;
    @Nullable
    private CommandObservable<Object> currentCommand;

    public MetaThreadsManager(@NonNull DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
    }

    @NonNull
    @Override
    public CommandObservable<List<MetaThread>> loadThreads() {
        // Cached threads are returned in a new list, so callers do not receive the cache's own
        // list object.
        List<MetaThread> metaThreads = dataManager.getCache().getMetaThreadsCache().getAll();
        String login = dataManager.getCurrentLogin();
        Application app = dataManager.getApplication();
        if (!metaThreads.isEmpty()) {
            ArrayList<MetaThread> result = new ArrayList<>(metaThreads);
            return new CompletedObservable<>(result);
        }

        // Reached only when the cache is empty; the database command for the current login runs
        // through the Arbiter and its result is wrapped as an observable.
        return new ResultObservable<>(new LoadMetaThreadsDbCmd(app, new LoadMetaThreadsDbCmd.Params(login))
                .execute(Arbiter.from(app)));
    }

    @Nullable
    @Override
    public MetaThread findThread(@NonNull String messageId, long folderIndex) {
        // Looks only in the meta-threads cache, keyed by folder index and message id, and makes no
        // database read.
        return dataManager.getCache().getMetaThreadsCache().get(folderIndex, messageId);
    }

    @NonNull
    @Override
    public <T extends MailItem<?>> CommandObservable<Object> removeItems(@NonNull List<T> items) {
        // Any earlier positions command is cancelled first, so overlapping removals leave only the
        // newest one tracked.
        if (currentCommand != null) {
            currentCommand.cancel();
        }
        currentCommand = new ThreadPositionsCommand<>(dataManager.getApplication(), dataManager.getCurrentLogin(),
                dataManager.getSelectedFolderId() ,items)
                .execute(Arbiter.from(dataManager.getApplication()));
        return currentCommand;
    }

    @NonNull
    @Override
    public CommandBuilder<? extends CommandBuilder<?>> updateThreads(@NonNull List<MetaThread> threads) {
        return new MetaThreadsRequest(threads);
    }

    @Override
    public String[] getSearchKeys() {
        return new String[]{
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.meta_threads",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.meta_threads"
        };
    }

    /**
     * Request builder whose mark and move methods each build a sync action command over the given
     * threads and submit it as undoable.
     */
    private class MetaThreadsRequest extends UndoableManager {
        private final List<MetaThread> threads;

        public MetaThreadsRequest(@NonNull List<MetaThread> threads) {
            super(dataManager.getApplication(), dataManager);
            this.threads = threads;
        }

        @Override
        public UndoableAction withMarkOperation(MarkOperation operation) throws AccessibilityException {
            return submitUndoable(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory().create(dataManager
                    .getApplication(), getMailboxContext(), MarkParams.from(threads, operation)), MetaThread.class);
        }

        @Override
        public UndoableAction forFolder(long folderId) throws AccessibilityException {
            // Trash targets take the moveToTrash path with its extra folder checks; any other
            // folder is moved to directly.
            if (MailBoxFolder.isTrash(folderId)) {
                return moveToTrash();
            }
            return submitUndoable(buildMoveCommand(folderId), MetaThread.class);
        }

        public UndoableAction moveToTrash() throws AccessibilityException {
            // Access checks are set up for the selected folder and for 500002 before the move to
            // 500002 is built.
            getAccessChecker().checkFolder(dataManager.getSelectedFolderId()).checkFolder(500002L);
            return submitUndoable(buildMoveCommand(500002L), MetaThread.class);
        }

        @Override
        public UndoableAction getCommand() throws AccessibilityException {
            return submitUndoable(buildMoveCommand(950L), MetaThread.class);
        }

        @Override
        public UndoableAction getPendingCommand() throws AccessibilityException {
            // Pending commands and execute are not offered for meta threads; both always throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public MetaThreadsRequest execute() throws AccessibilityException {
            throw new UnsupportedOperationException();
        }

        private ru.pelraro.mailbox.cmd.MailCommand buildMoveCommand(long folderTo) {
            return SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory().create(dataManager.getApplication(),
                    getMailboxContext(), MoveParams.from(threads, folderTo));
        }

        @Override
        UndoableAction submitUndoable(ru.pelraro.mailbox.cmd.MailCommand command, Class type) throws AccessibilityException {
            return submitUndoable(command, type, false);
        }

        <V> UndoableAction submitUndoable(ru.pelraro.mailbox.cmd.MailCommand<?, ?> command, Class<V> type, boolean flag)
                throws AccessibilityException {
            // Runs the access checks first, so a failing check throws AccessibilityException
            // before any group is built or submitted.
            getAccessChecker().runChecks();
            // The sync action's database command runs in a group, whose status (OK with the rows it
            // changed) the editor reads.
            CommandGroup group = new CommandGroup(dataManager.getApplication(), getMailboxContext());
            group.addCommand(command);
            UndoableAction action = super.submitUndoable(group, type);
            // The listener receives the data manager, the mailbox login, the flag and whether this
            // request runs asynchronously.
            action.addUndoPreparedListener(new JustUndoPreparedListener(dataManager,
                    getMailboxContext().getProfile().getLogin(), flag, isAsync()));
            return action;
        }
    }

}
