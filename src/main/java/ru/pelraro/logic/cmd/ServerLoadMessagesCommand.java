/*
 * Builds the server request that loads one page of a folder's mails, taking the folder's id from
 * the params' container id. Everything else in the load is inherited from LoadMailsCommand.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;

/**
 * Loads a page of a folder's mails from the server into the database.
 */
public class ServerLoadMessagesCommand extends LoadMailsCommand<Long, MailMessage, GetMailListRequest> {

    public ServerLoadMessagesCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @Override
    protected GetMailListRequest createRequest() {
        LoadMailsParams<?> params = getParams();
        // The two nulls leave two request fields unset for a plain folder load. Offset and limit
        // pass through unchanged, so offset 40 with limit 20 asks for the third page of 20.
        return new GetMailListRequest(getContext(), new GetMailListRequest.Params(params.getMailboxContext(),
                (Long) params.getContainerId(), null, null, params.getOffset(), params.getLimit(), getInitiator()));
    }

    @Override
    protected long getFolderId() {
        // The container id is the folder's id. The constructor's LoadMailsParams<Long> is what
        // makes this cast hold.
        return (Long) getParams().getContainerId();
    }
}
