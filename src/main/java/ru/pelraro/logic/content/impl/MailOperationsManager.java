/*
 * Turns a set of message ids into undoable mail operations. edit hands out an inner MailActions
 * bound to those ids. Each operation first checks folder access, then builds a mail command and
 * submits it through the three-argument submitUndoable. That method runs the checks, submits
 * through the base manager and attaches an undo listener keyed to the profile login. The inner
 * class reads the outer dataManager for the application and the current folder id.
 */
package ru.pelraro.logic.content.impl;

import android.app.Application;

import java.util.Arrays;

import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkMessagesCommand;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.cmd.UpdateMailMoveFlagCommand;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailManagerImpl")
public class MailOperationsManager implements ru.pelraro.logic.content.MailActions {

    private final DefaultDataManagerImpl dataManager;
    private static final Log LOG = Log.getLog(MailOperationsManager.class);

    @Override
    public CommandBuilder edit(String[] messageIds) {
        return createMailActions(messageIds);
    }

    public MailOperationsManager(DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
    }

    public MailActions createMailActions(String[] messageIds) {
        return new MailActions(messageIds);
    }

    public class MailActions extends UndoableManager {

        private String[] messageIds;

        public MailActions(String[] messageIds) {
            super(dataManager.getApplication(), dataManager);
            // The ids are copied, so later writes to the caller's array do not change which
            // messages the operations touch. A null array throws here.
            this.messageIds = Arrays.copyOf(messageIds, messageIds.length);
        }

        @Override
        public UndoableAction withMarkOperation(MarkOperation markOperation) throws AccessibilityException {
            // Only the current folder is checked, because this operation names no destination
            // folder.
            getAccessChecker()
                    .checkFolder(dataManager.getCurrentFolderId());
            return submitUndoable(new MarkMessagesCommand(dataManager.getApplication(), getMailboxContext(), markOperation, messageIds), MailMessage.class);
        }

        @Override
        public UndoableAction forFolder(long folderTo) throws AccessibilityException {
            // Both the current folder and the destination must pass before anything is logged or
            // submitted.
            getAccessChecker()
                    .checkFolder(dataManager.getCurrentFolderId())
                    .checkFolder(folderTo);
            LOG.d("move mails : " + Arrays.toString(messageIds)  + " dst folder " + folderTo);
            // This is the only operation that submits with invalidateAll true, which is handed to
            // the undo listener.
            return submitUndoable(new UpdateMailMoveFlagCommand(dataManager.getApplication(), getMailboxContext(), folderTo, 4, messageIds), MailMessage.class, true);
        }

        @Override
        public UndoableAction getCommand() throws AccessibilityException {
            // Same flow as forFolder, but with a fixed destination id and move-flag value, and
            // with invalidateAll false.
            getAccessChecker()
                    .checkFolder(dataManager.getCurrentFolderId())
                    .checkFolder(950L);
            return submitUndoable(new UpdateMailMoveFlagCommand(dataManager.getApplication(), getMailboxContext(), 950L, 2, messageIds),
                    MailMessage.class);
        }

        @Override
        public UndoableAction getPendingCommand() throws AccessibilityException {
            LOG.d("unspam start");
            getAccessChecker()
                    .checkFolder(dataManager.getCurrentFolderId())
                    .checkFolder(0L);
            LOG.d("unspam submit");
            return submitUndoable(new UpdateMailMoveFlagCommand(dataManager.getApplication(),
                            getMailboxContext(), 0L, 2, messageIds),
                    MailMessage.class);
        }

        /**
         * Returns this rather than the UndoableAction. The flag command is wrapped in a
         * MarkMessagesCommand before it is submitted.
         */
        public MailActions applySpamFlag() throws AccessibilityException {
            getAccessChecker()
                    .checkFolder(dataManager.getCurrentFolderId());
            Application context = dataManager.getApplication();
            SetMessagesFlagCommand flagsCommand = new SetMessagesFlagCommand(context, SetMessagesFlagCommand.FlagParams.setFlags(getMailboxContext(), 8, messageIds));
            submitUndoable(new MarkMessagesCommand(context, getMailboxContext(), flagsCommand), MailMessage.class);
            return this;
        }

        @Override
        UndoableAction submitUndoable(MailCommand command, Class dataClass) throws AccessibilityException {
            return submitUndoable(command, dataClass, false);
        }

        <V> UndoableAction submitUndoable(MailCommand<?, ?> command, Class<V> dataClass, boolean invalidateAll) throws AccessibilityException {
            getAccessChecker()
                    .runChecks();
            UndoableAction action = super.submitUndoable(command, dataClass);
            action.addUndoPreparedListener(new JustUndoPreparedListener(dataManager, getMailboxContext().getProfile().getLogin(), invalidateAll, isAsync()));
            return action;
        }

        @Override
        public UndoPreparedListener getUndoListener() {
            return super.getUndoListener();
        }

        @Override
        public boolean isAsync() {
            return super.isAsync();
        }

        @Override
        public CommandBuilder execute() throws AccessibilityException {
            return applySpamFlag();
        }
    }
}
