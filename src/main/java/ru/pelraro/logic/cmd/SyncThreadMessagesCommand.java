package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;

/**
 * Loads a page of a thread's mails from the server into the database; the result names the
 * mailbox's active folder.
 */
public class SyncThreadMessagesCommand extends SyncCommand<String, MailMessage, GetMailListRequest> {

    public SyncThreadMessagesCommand(Context context, LoadMailsParams<String> params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @Override
    protected GetMailListRequest createRequest() {
        LoadMailsParams<?> params = getParams();
        return new GetMailListRequest(getContext(), new GetMailListRequest.Params(params.getMailboxContext(),
                null, (String) params.getContainerId(), null, params.getOffset(), params.getLimit(), getInitiator()));
    }

    @Override
    protected long getFolderId() {
        return getParams().getMailboxContext().getActiveFolderId();
    }
}
