package ru.pelraro.logic.cmd.sync.pending.creators;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Marks what builds the server request of one pending sync action from sync-info rows of type P.
 */
public interface SingleSyncCreator<P> {

    /**
     * The server requests that send the action's change; none for a kind this build does not send.
     */
    default List<MailCommand<?, ?>> createRequests(Context context, MailboxContext mailboxContext, P syncInfo) {
        return Collections.emptyList();
    }
}
