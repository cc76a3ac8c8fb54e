/*
 * Builds command builders for actions on mail threads in one source folder. Each action wraps a
 * database command in a CommandGroup, runs the access checks with the source folder added as
 * pending, and submits the group as an undoable action with an undo-prepared listener. Moves also
 * add the destination folder as pending, so both folders are checked in the same run.
 */
package ru.pelraro.logic.content.impl;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.database.threads.mark.MarkThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.move.MoveThreadsDbCmd;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.CommandGroup;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.ThreadActions;
import ru.pelraro.mailbox.cmd.MailCommand;

class ThreadActionsFactory implements ThreadActions {
    private final DefaultDataManagerImpl dataManager;

    public ThreadActionsFactory(DefaultDataManagerImpl defaultDataManager) {
        dataManager = defaultDataManager;
    }

    public CommandBuilder<? extends CommandBuilder<?>> createThreadAction(List<String> threadIds, long folderId) {
        return new ThreadAction(threadIds, folderId);
    }

    @Override
    public CommandBuilder<? extends CommandBuilder<?>> createThreadActionForIds(String[] ids) {
        // The source folder is the data manager's currently selected folder; Arrays.asList gives a
        // fixed-size list backed by ids.
        return createThreadAction(Arrays.asList(ids), dataManager.getSelectedFolderId());
    }

    private class ThreadAction extends UndoableManager {
        private List<String> threadIds;
        private long folderId;

        public ThreadAction(List<String> threadIds, long folderId) {
            super(ThreadActionsFactory.this.dataManager.getApplication(), ThreadActionsFactory.this.dataManager);
            this.threadIds = threadIds;
            this.folderId = folderId;
        }
        @Override
        public CommandBuilder execute() throws AccessibilityException {
            // unsubscribe always throws, so execute never returns normally.
            return unsubscribe();
        }

        @Override
        public UndoableAction withMarkOperation(MarkOperation operation) throws AccessibilityException {
            return submitUndoable(new MarkThreadsDbCmd(getContext(), new MarkThreadsDbCmd.Params(operation, threadIds, getLogin(), folderId)), MailThreadRepresentation.class);
        }

        @Override
        public UndoableAction forFolder(long destinationFolderId) throws AccessibilityException {
            // Registers the destination as a pending check; executeCommandWithUndo then adds the
            // source folder and checks both in one pass.
            withPendingAccessCheckImpl(destinationFolderId);
            // Moves pass isUndoPrepared as true, unlike marks.
            return executeCommandWithUndo(new MoveThreadsDbCmd(getContext(), new MoveThreadsDbCmd.Params(getLogin(), threadIds, folderId, destinationFolderId)), MailThreadRepresentation.class, true);
        }
      
        @Override
        public UndoableAction getCommand() throws AccessibilityException {
            // Goes through forFolder, so folder 950 is access-checked as the destination.
            return forFolder(950L);
        }

        @Override
        public UndoableAction getPendingCommand() throws AccessibilityException {
            // Only threads whose source folder is 950 can be moved back, to folder 0; any other
            // source throws IllegalStateException.
            if (folderId == 950L) {
                return forFolder(0L);
            } else {
                throw new IllegalStateException("Cannot unspam thread not being in spam folder");
            }
        }

        public ThreadAction unsubscribe() throws AccessibilityException {
            throw new UnsupportedOperationException("thread unsubscribe is unavailable");
        }

        @Override
        UndoableAction submitUndoable(MailCommand command, Class resultKlass) throws AccessibilityException {
            // Routes the base class entry point through the access checks and the command group,
            // with isUndoPrepared false.
            return executeCommandWithUndo(command, resultKlass, false);
        }

        <V> UndoableAction executeCommandWithUndo(MailCommand<?, ?> command, Class<V> resultKlass, boolean isUndoPrepared)
                throws AccessibilityException {
            // The source folder is pending, so it is checked in this run only and cleared
            // afterwards, even if the checks throw.
            getAccessChecker().checkFolder(folderId).runChecks();

            CommandGroup action = new CommandGroup(getContext(), getMailboxContext());
            action.addCommand(command);
            // Calls the superclass version directly; calling the overridden submitUndoable here
            // would loop back into this method.
            UndoableAction undoable = super.submitUndoable(action, resultKlass);
            // The listener gets the login, the undo-prepared flag and whether the builder runs
            // asynchronously.
            undoable.addUndoPreparedListener(new JustUndoPreparedListener(ThreadActionsFactory.this.dataManager, getMailboxContext().getProfile().getLogin(), isUndoPrepared, isAsync()));
            return undoable;
        }

        private String getLogin() {
            return getProfile().getLogin();
        }

        private MailboxProfile getProfile() {
            return getMailboxContext().getProfile();
        }

    }
}
