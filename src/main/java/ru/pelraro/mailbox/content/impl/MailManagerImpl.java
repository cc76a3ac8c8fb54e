/*
 * Turns message-level actions on a set of message ids (mark, move, remove, spam, unspam,
 * unsubscribe) into mail commands submitted through a shared data manager. edit returns a
 * MailEditor bound to the ids. Each editor operation first registers pending folder access checks,
 * then submitRequest runs those checks and hands the command to the BaseEditor machinery. When a
 * command completes, MyAuthCompletedListener runs the inherited undo handling, then notifies the
 * account's message content URI and requests an offline sync for the profile login.
 */
package ru.pelraro.mailbox.content.impl;

import java.util.Arrays;

import ru.pelraro.mailbox.cmd.CmdCompleteListener;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailRequest;
import ru.pelraro.mailbox.cmd.MarkMessagesCmd;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.MoveMessagesCmd;
import ru.pelraro.mailbox.cmd.RequestCompleteListener;
import ru.pelraro.mailbox.cmd.database.UpdateMailMessageMove;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailManager;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.UndoCompleteListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Implementation of mail management
 */
@LogConfig(logLevel = Level.D, logTag = "MailManagerImpl")
public class MailManagerImpl implements MailManager {

    /**
     * Shared with every editor and completion listener; it supplies the application context, the
     * current folder id, and the notification and sync calls.
     */
    private final DefaultDataManagerImpl mDataManager;

    public MailManagerImpl(DefaultDataManagerImpl dataManager) {
        mDataManager = dataManager;
    }

    /**
     * Each call creates a new editor, and MailEditor copies the ids, so later changes to the
     * caller's array do not affect it.
     */
    @Override
    public MailEditor edit(String[] mailIds) {
        return new MailEditor(mailIds);
    }

    @Override
    public MailEditor edit(String mailId) {
        return new MailEditor(new String[]{mailId});
    }

    /**
     * Completion listener created for every request of a MailEditor; it adds a message-list
     * notification and an offline sync after the base completion work.
     */
    private static class MyAuthCompletedListener extends UndoCompleteListener {

        private final MailboxContext mContext;
        private final DefaultDataManagerImpl mDataManager;

        public MyAuthCompletedListener(MailboxContext mailboxContext,
                                       DefaultDataManagerImpl dataManager,
                                       AccessCallBackHolder accessCallBackHolder,
                                       CmdCompleteListener notifyConsumerCompleteListener,
                                       MailRequest mailRequest, RequestCompleteListener requestCompleteListener) {
            super(accessCallBackHolder, mailboxContext.getProfile(), dataManager,
                    notifyConsumerCompleteListener, mailRequest, requestCompleteListener);
            mContext = mailboxContext;
            mDataManager = dataManager;
        }

        @Override
        public void onCommandComplete(MailCommand cmd) {
            // Base handling runs first, so the notification and sync request below happen only
            // after it returns.
            super.onCommandComplete(cmd);
            mDataManager.notifyResourceChanged(MailMessage.getContentUri(mContext.getProfile().getLogin()));
            mDataManager.requestSyncOfflineData(mContext.getProfile().getLogin());
        }
    }

    /**
     * As an inner class, every editor uses the enclosing manager's data manager. All its
     * operations act on the fixed set of ids captured at construction.
     */
    public class MailEditor extends BaseEditor<MailEditor> {
        private String[] mMailIds;

        public MailEditor(String[] mailIds) {
            super(mDataManager.getApplicationContext(), mDataManager);
            // A null array fails here with NullPointerException when length is read.
            mMailIds = Arrays.copyOf(mailIds, mailIds.length);
        }

        @Override
        @SuppressWarnings("unchecked")
        public MailRequest mark(MarkOperation operation) throws AccessibilityException {
            // Only the current folder is registered, because marking does not take a target
            // folder.
            getAccessChecker()
                    .addPendingFolderAccessCheck(mDataManager.getCurrentFolderId());
            return submitRequest(new MarkMessagesCmd(
                            mDataManager.getApplicationContext(),
                            getMailboxContext(),
                            operation,
                            mMailIds),
                    MailMessage.class);
        }

        @SuppressWarnings("unchecked")
        @Override
        public MailRequest move(long moveTo) throws AccessibilityException {
            // Both folders are registered: the current one the messages leave and the target
            // moveTo.
            getAccessChecker()
                    .addPendingFolderAccessCheck(mDataManager.getCurrentFolderId())
                    .addPendingFolderAccessCheck(moveTo);

            return submitRequest(new MoveMessagesCmd(
                            mDataManager.getApplicationContext(),
                            getMailboxContext(),
                            moveTo,
                            4,
                            mMailIds),
                    MailMessage.class);
        }

        @Override
        public MailRequest remove() throws AccessibilityException {
            // Removal is a move to folder id -1, so it gets the same two access checks and command
            // arguments as move, with -1 as the target.
            return move(-1L);
        }

        @SuppressWarnings("unchecked")
        @Override
        public MailRequest spam() throws AccessibilityException {
            // The id 950L registered for the check is the same one passed to the command below;
            // changing only one would check a different folder than the one moved to.
            getAccessChecker()
                    .addPendingFolderAccessCheck(mDataManager.getCurrentFolderId())
                    .addPendingFolderAccessCheck(950L);

            return submitRequest(new MoveMessagesCmd(
                            mDataManager.getApplicationContext(),
                            getMailboxContext(),
                            950L,
                            2,
                            mMailIds),
                    MailMessage.class);
        }

        @SuppressWarnings("unchecked")
        @Override
        public MailRequest unspam() throws AccessibilityException {
            // Same pattern as spam, with 0L as both the checked and the target folder, and the
            // same integer argument 2.
            getAccessChecker()
                    .addPendingFolderAccessCheck(mDataManager.getCurrentFolderId())
                    .addPendingFolderAccessCheck(0L);
            return submitRequest(new MoveMessagesCmd(
                            mDataManager.getApplicationContext(),
                            getMailboxContext(),
                            0L,
                            2,
                            mMailIds),
                    MailMessage.class);
        }

        /**
         * Unlike the other operations, it returns the editor itself and discards the MailRequest
         * from submitRequest, so the caller gets no request handle for this move.
         */
        @SuppressWarnings("unchecked")
        @Override
        public MailEditor unsubscribe() throws AccessibilityException {
            getAccessChecker()
                    .addPendingFolderAccessCheck(mDataManager.getCurrentFolderId())
                    .addPendingFolderAccessCheck(950L);

            // The database update step is built in advance, with target 950L and integer argument
            // 8. It is handed to the MoveMessagesCmd overload that takes it, in place of the plain
            // integer the other moves pass.
            UpdateMailMessageMove updateMailMessageMove = new UpdateMailMessageMove(mDataManager.getApplicationContext(),
                    new UpdateMailMessageMove.Params(
                            getMailboxContext(),
                            950L,
                            8,
                            mMailIds));

            submitRequest(new MoveMessagesCmd(
                            mDataManager.getApplicationContext(),
                            getMailboxContext(),
                            950L,
                            mMailIds,
                            updateMailMessageMove),
                    MailMessage.class);

            return this;
        }

        /**
         * Every operation ends here, so the checks it has added run before the base submit. If
         * executeChecks throws, the command is never submitted, which is why checks must be added
         * before this call.
         */
        @Override
        <V> MailRequest submitRequest(MailCommand<?, ?> command, Class<V> expectedClass) throws AccessibilityException {
            getAccessChecker().executeChecks();
            return super.submitRequest(command, expectedClass);
        }

        @Override
        UndoCompleteListener createRequestCompleteListener(MailRequest mailRequest, RequestCompleteListener requestCompleteListener) {
            // Hook the base editor uses for each request; it supplies the listener that also
            // triggers the notification and offline sync.
            return new MyAuthCompletedListener(getMailboxContext(), mDataManager, getAccessCallBackHolder(),
                    getCmdCompleteListener(),
                    mailRequest, requestCompleteListener);
        }
    }
}
