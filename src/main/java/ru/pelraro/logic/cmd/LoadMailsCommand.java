package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;

/**
 * The server load of a page of a container's mails, made on behalf of an initiator (the user, a
 * background refresh, ...).
 */
public abstract class LoadMailsCommand<ID, T, R> extends CheckNewCommand {

    private final RequestInitiator initiator;

    protected LoadMailsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator) {
        super(context, params);
        this.initiator = initiator;
    }

    protected RequestInitiator getInitiator() {
        return initiator;
    }
}
