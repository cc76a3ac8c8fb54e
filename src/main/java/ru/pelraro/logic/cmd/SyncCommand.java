package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;

/**
 * A server load of a page of mails that are not a folder's list: a thread's, a search's.
 */
public abstract class SyncCommand<ID, T, R> extends LoadMailsCommand<ID, T, R> {

    protected SyncCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator) {
        super(context, params, initiator);
    }
}
