/*
 * Each mail-list command is built from the application context, the caller's params and this
 * controller's initiator, and the controller keeps no other state. withInitiator returns a new
 * controller instead of changing this one, so existing holders of a controller keep their
 * initiator. Search is the only load defined here: an anonymous LoadContainersCommand that
 * supplies its own server request, target folder and container update.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadContainersCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.ServerLoadMessagesCommand;
import ru.pelraro.logic.cmd.ServerLoadThreadsCommand;
import ru.pelraro.logic.cmd.SyncCommand;
import ru.pelraro.logic.cmd.SyncThreadMessagesCommand;
import ru.pelraro.logic.cmd.SyncThreadsCommand;

/**
 * Makes the server loads of the mail lists for one initiator (standard unless told).
 */
public class SyncControllerImpl implements SyncController {

    private final Context context;
    private final RequestInitiator initiator;

    public SyncControllerImpl(Context context) {
        this(context, RequestInitiator.STANDARD);
    }

    private SyncControllerImpl(Context context, RequestInitiator initiator) {
        // Keeping only the application context lets the commands outlive whatever component
        // supplied the context.
        this.context = context.getApplicationContext();
        this.initiator = initiator;
    }

    @Override
    public SyncController withInitiator(RequestInitiator initiator) {
        // A null initiator falls back to STANDARD, so no controller created here carries a null
        // initiator.
        return new SyncControllerImpl(context, initiator == null ? RequestInitiator.STANDARD : initiator);
    }

    @Override
    public ServerLoadThreadsCommand loadThreads(LoadMailsParams<Long> params) {
        return new ServerLoadThreadsCommand(context, params, initiator);
    }

    @Override
    public ServerLoadMessagesCommand loadMessages(LoadMailsParams<Long> params) {
        return new ServerLoadMessagesCommand(context, params, initiator);
    }

    @Override
    public SyncThreadsCommand syncThreads(LoadMailsParams<Long> params) {
        return new SyncThreadsCommand(context, params, initiator);
    }

    @Override
    public SyncThreadMessagesCommand syncThreadMessages(LoadMailsParams<String> params) {
        return new SyncThreadMessagesCommand(context, params, initiator);
    }

    /**
     * The mails that match the search's text (or its sender, recipient, subject); the result names the mailbox's active folder and
     * gives the search with the number of mails found so far.
     */
    @Override
    public SyncCommand<?, ?, ?> loadSearchResults(final LoadMailsParams<MailboxSearch> params) {
        // params is final so the overrides below can still read it when the command runs later,
        // after this method has returned.
        return new LoadContainersCommand<MailboxSearch, MailMessage, GetMailListRequest>(context, params, initiator) {
            @Override
            protected GetMailListRequest createRequest() {
                // The search text and its sender, recipient and subject fields all come from the
                // container id. Offset and limit select the page: offset 40 with limit 20 asks for
                // the third page of twenty.
                return new GetMailListRequest(getContext(), new GetMailListRequest.Params(params.getMailboxContext(), null,
                        null, params.getContainerId().getSearchText(), params.getOffset(), params.getLimit(), getInitiator())
                        .setSearchFields(params.getContainerId().getFrom(), params.getContainerId().getTo(),
                                params.getContainerId().getSubject()));
            }

            @Override
            protected long getFolderId() {
                // Results are tied to whichever folder the mailbox context reports as active when
                // the command asks, not when it was built.
                return params.getMailboxContext().getActiveFolderId();
            }

            @Override
            protected MailboxSearch updateContainer(MailboxSearch search, int serverItemsCount) {
                // The given search is updated in place and the same object is returned.
                search.setServerItemsCount(serverItemsCount);
                return search;
            }
        };
    }
}
