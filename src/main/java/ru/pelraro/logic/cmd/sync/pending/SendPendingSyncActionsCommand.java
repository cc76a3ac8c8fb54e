/*
 * First runs the collect command, added in the constructor. When the collect finishes, each
 * collected action is turned into server requests that are queued after it. Each OK answer counts
 * down the requests of its action, and the action is deleted from the database once none is left.
 * Both maps compare keys by identity, so two equal requests or actions stay apart.
 */
package ru.pelraro.logic.cmd.sync.pending;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.sync.CollectPendingSyncActionsDbCmd;
import ru.pelraro.data.cmd.database.sync.base.CompositeDeleter;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends the account's pending sync actions (as {@link CollectPendingSyncActionsDbCmd} collects them)
 * whose kind has server requests: a meta thread's mark and delete, its folder's mails marked read or
 * moved. An action the server took in full is dropped with its data; an undone one is dropped
 * unsent; one that failed (no connection) stays for the next sync.
 */
@LogConfig(logLevel = Level.D, logTag = "SendPendingSyncActionsCommand")
public class SendPendingSyncActionsCommand extends ServerCommandBase {

    private static final Log LOG = Log.getLog(SendPendingSyncActionsCommand.class);

    /**
     * Which action each queued request belongs to, so an answer can be traced back to its action.
     */
    private final Map<MailCommand<?, ?>, SyncCommand> sent = new IdentityHashMap<>();
    /**
     * How many requests of each action still have no OK answer; the action is deleted when this
     * reaches zero.
     */
    private final Map<SyncCommand, Integer> unanswered = new IdentityHashMap<>();

    public SendPendingSyncActionsCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        addCommand(new CollectPendingSyncActionsDbCmd(context, mailboxContext.getProfile().getLogin()));
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // Only a successful collect result carries the queue of actions; any other collect result
        // sends nothing.
        if (command instanceof CollectPendingSyncActionsDbCmd && result instanceof CommandResult.Result) {
            for (SyncCommand action : (Queue<SyncCommand>) ((CommandResult.Result<?, ?>) result).getData()) {
                // A batch has no requests here, so its actions and their data are removed right
                // away.
                if (action instanceof AppFragment) {
                    drop(action);
                } else if (action instanceof SingleSyncActionCommand) {
                    for (MailCommand<?, ?> request : ((SingleSyncActionCommand<?>) action).createRequests(getContext(), getMailboxContext())) {
                        sent.put(request, action);
                        // Counts one more request for this action; a folder move over folders 5
                        // and 7 makes two requests, so its count ends at 2.
                        unanswered.put(action, unanswered.containsKey(action) ? unanswered.get(action) + 1 : 1);
                        addCommand(request);
                    }
                }
            }
        } else if (sent.containsKey(command) && result instanceof CommandStatus.OK) {
            SyncCommand action = sent.get(command);
            unanswered.put(action, unanswered.get(action) - 1);
            // In the two-request example, the second OK takes the count from 1 to 0 and the action
            // is deleted with its data.
            if (unanswered.get(action) == 0) {
                drop(action);
            }
        }
        return result;
    }

    /**
     * For each action, deletes its sync-info rows through its type's deleter and then the action
     * row. An SQL failure is only logged, and the rows not yet deleted stay for a later sync.
     */
    private void drop(SyncCommand command) {
        try {
            Dao<PendingSyncAction, Integer> dao = MailContentProvider.getDao(getContext(), PendingSyncAction.class);
            for (PendingSyncAction action : command.getActions()) {
                action.getType().getDeleteActionsFactory().deleteSyncInfos(new CompositeDeleter(getContext()),
                        Collections.singletonList(action.getSyncInfoId()));
                dao.delete(action);
            }
        } catch (SQLException e) {
            LOG.e("Unable to drop the sent sync actions", e);
        }
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        // Reports OK whatever the single requests returned, because a failed action stays stored
        // as a pending row.
        setResult(new CommandStatus.OK<>());
    }
}
