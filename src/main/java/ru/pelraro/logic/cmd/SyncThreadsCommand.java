package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;

/**
 * The thread list's load of a page of a folder's threads from the server.
 */
public class SyncThreadsCommand extends ServerLoadThreadsCommand {

    public SyncThreadsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(context, params, initiator);
    }
}
