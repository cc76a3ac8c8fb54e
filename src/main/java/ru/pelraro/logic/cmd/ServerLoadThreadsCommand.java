package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;

/**
 * Loads a page of a folder's threads from the server: the folder's mails, of which the thread
 * lists are made.
 */
public class ServerLoadThreadsCommand extends ServerLoadMessagesCommand {

    public ServerLoadThreadsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(context, params, initiator);
    }
}
