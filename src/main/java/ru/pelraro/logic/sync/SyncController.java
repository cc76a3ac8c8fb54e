package ru.pelraro.logic.sync;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.ServerLoadMessagesCommand;
import ru.pelraro.logic.cmd.ServerLoadThreadsCommand;
import ru.pelraro.logic.cmd.SyncCommand;
import ru.pelraro.logic.cmd.SyncThreadMessagesCommand;
import ru.pelraro.logic.cmd.SyncThreadsCommand;
import ru.pelraro.utils.Locator;

/**
 * Builds the commands that load a page of an account's mail lists (a folder's threads or
 * messages, a thread's messages, search results) from the server into the local data.
 */
public interface SyncController {

    static SyncController from(Context context) {
        return Locator.from(context).locate(SyncController.class);
    }

    /**
     * The same lookup as {@link #from}.
     */
    static SyncController getInstance(Context context) {
        return from(context);
    }

    /**
     * A controller whose commands are made on behalf of the initiator (the user, a background
     * refresh, ...).
     */
    SyncController withInitiator(RequestInitiator initiator);

    ServerLoadThreadsCommand loadThreads(LoadMailsParams<Long> params);

    ServerLoadMessagesCommand loadMessages(LoadMailsParams<Long> params);

    SyncThreadsCommand syncThreads(LoadMailsParams<Long> params);

    SyncThreadMessagesCommand syncThreadMessages(LoadMailsParams<String> params);

    SyncCommand<?, ?, ?> loadSearchResults(LoadMailsParams<MailboxSearch> params);
}
