/*
 * Builds command builders for a list of folders: marking them, moving them to a given folder, or
 * moving them to the fixed folder ids 950 or 0. Each action adds the current profile's account
 * requirement to the access checker, plus a check on the target folder for moves. It then builds a
 * command from the matching SyncActionType factory and submits it through UndoableManager's
 * command factory. Every submitted action gets a JustUndoPreparedListener built from the current
 * login, a network flag of false and the builder's async flag.
 */
package ru.pelraro.logic.content.impl;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.cmd.database.folders.mark.MarkFoldersParams;
import ru.pelraro.data.cmd.database.folders.move.MoveFoldersParams;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.FolderManager;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.MailCommand;

public class FolderManagerImpl implements FolderManager {
    private final DefaultDataManagerImpl dataManager;

    public FolderManagerImpl(@NonNull DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
    }

    @NonNull
    @Override
    public CommandBuilder<? extends CommandBuilder<?>> forFolders(@NonNull List<MailBoxFolder> folders) {
        // Each call makes a new builder holding this list.
        return new FolderMarkCommand(folders);
    }

    private class FolderMarkCommand extends UndoableManager<FolderMarkCommand> {
        private final List<MailBoxFolder> folders;

        public FolderMarkCommand(@NonNull List<MailBoxFolder> folders) {
            super(dataManager.getApplication(), dataManager);
            this.folders = folders;
        }

        @Override
        public UndoableAction withMarkOperation(MarkOperation operation) throws AccessibilityException {
            // Only adds the requirement; the checks run inside submitUndoable, after the command
            // has been built but before it is submitted.
            getAccessChecker().requireAccount(dataManager.getCurrentProfile());
            return submitUndoable(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory().
                    create(dataManager.getApplication(), getMailboxContext(),
                            MarkFoldersParams.create(folders, operation)),
                    MailBoxFolder.class);
        }

        @Override
        public UndoableAction forFolder(long target) throws AccessibilityException {
            getAccessChecker().requireAccount(dataManager.getCurrentProfile()).checkFolder(target);
            return submitUndoable(createMoveCommand(target), MailBoxFolder.class);
        }

        @Override
        public UndoableAction getCommand() throws AccessibilityException {
            // Same as forFolder with target 950.
            getAccessChecker().requireAccount(dataManager.getCurrentProfile()).checkFolder(950L);
            return submitUndoable(createMoveCommand(950L), MailBoxFolder.class);
        }

        private MailCommand createMoveCommand(long target) {
            return SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory().
                    create(dataManager.getApplication(), getMailboxContext(), MoveFoldersParams.create(folders, target));
        }

        @Override
        public UndoableAction getPendingCommand() throws AccessibilityException {
            getAccessChecker().requireAccount(dataManager.getCurrentProfile()).checkFolder(0L);
            // Same as forFolder with target 0.
            return submitUndoable(createMoveCommand(0L), MailBoxFolder.class);
        }

        /**
         * This builder never returns itself through execute.
         */
        @Override
        public FolderMarkCommand execute() throws AccessibilityException {
            // Callers must use one of the action methods above instead.
            throw new UnsupportedOperationException();
        }

        @Override
        UndoableAction submitUndoable(MailCommand cmd, Class returnType) throws AccessibilityException {
            // Routes the base-class entry point through the three-argument form, so the undo
            // listener is attached on every path, with the network flag false.
            return submitUndoable(cmd, returnType, false);
        }

        <V> UndoableAction submitUndoable(MailCommand<?, ?> cmd, Class<V> returnType, boolean operateOnNetwork) throws AccessibilityException {
            // Any failed check throws here, before the command factory sees the command.
            getAccessChecker().runChecks();
            // Throws RuntimeException if no command factory was set.
            UndoableAction command = super.submitUndoable(cmd, returnType);
            command.addUndoPreparedListener(new JustUndoPreparedListener(dataManager,
                    getMailboxContext().getProfile().getLogin(), operateOnNetwork, isAsync()));
            return command;
        }
    }
}
