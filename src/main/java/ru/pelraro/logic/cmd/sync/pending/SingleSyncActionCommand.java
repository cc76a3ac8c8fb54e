/*
 * Pairs one pending action with its sync-info data. The creator turns that data into server
 * requests, and the send command deletes the action once every request has an OK answer.
 */
package ru.pelraro.logic.cmd.sync.pending;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.cmd.sync.pending.creators.SingleSyncCreator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * One pending sync action with its data, sent on its own.
 */
public class SingleSyncActionCommand<P> extends SyncCommand {

    private final SingleSyncCreator<P> syncCreator;
    private final Pair<PendingSyncAction, P> action;

    public SingleSyncActionCommand(Class<P> syncInfoClass, String idColumn, SingleSyncCreator<P> syncCreator,
            Pair<PendingSyncAction, P> action) {
        super(syncInfoClass, idColumn);
        this.syncCreator = syncCreator;
        this.action = action;
    }

    /**
     * The server requests that send the action.
     */
    public List<MailCommand<?, ?>> createRequests(Context context, MailboxContext mailboxContext) {
        // Only the pair's data goes to the creator; the action row is what getActions hands back
        // for deletion.
        return syncCreator.createRequests(context, mailboxContext, action.getSecond());
    }

    @Override
    public List<PendingSyncAction> getActions() {
        // A one-element list, so the send command's drop handles a single action and a batch the
        // same way.
        return Collections.singletonList(action.getFirst());
    }
}
