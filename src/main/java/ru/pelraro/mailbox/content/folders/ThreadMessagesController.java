/*
 * Drives the list of mails inside one mail thread. The superclass gets the thread id as its key,
 * and createEvents turns that id into a list event through the EventFactory found by the Locator.
 * The adapter passed in is wrapped and installed during construction. The title and header info
 * are read on demand: the title from the data manager's copy of the thread's last message for the
 * current login, and the header info from a single message.
 */
package ru.pelraro.mailbox.content.folders;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.folders.MailItemsController;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.MailItemDecoration;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.utils.Locator;

public class ThreadMessagesController extends MailItemsController<MailMessage, String> {

    private final CommonMailListAdapter mAdapter;
    private final MailThreadRepresentation mRepresentation;

    public ThreadMessagesController(MailItemsFragment context, SwipeRefreshLayout refreshLayout, FolderContentListener<DataEvent<MailMessage>> callback,
                                    MailItemDecoration itemDecoration, EditModeController editModeController, CommonMailListAdapter adapter,
                                    MailThreadRepresentation representation) {
        // The thread id taken from the representation becomes the key given to the superclass,
        // next to the fragment's activity as context.
        super(context, refreshLayout, callback, itemDecoration, editModeController, representation.getMailThreadId(), null, context.getActivity());
        mRepresentation = representation;
        mAdapter = adapter;
        // This must come after mAdapter is assigned, because the wrapper is built from it. Ads
        // are not part of this build, so the wrapper has no banners.
        setupAdapter(getAdapter(), new BannersAdapterWrapper<>(mAdapter, null));
    }

    @Override
    protected MailItemsEvent<MailMessage, String, ?> createEvents(MailItemsFragment dataController, String threadId) {
        return Locator.from(getContext()).locate(EventFactory.class).createMessageListInThreadEvent(dataController, threadId);
    }

    /**
     * A fixed name for a click on a mail in this list; the thread list uses "ThreadClick" and the
     * search list "MailClick".
     */
    public String getMailItemClickName() {
        return "ThreadMailClick";
    }

    /**
     * The subject of the thread's newest mail.
     */
    @Override
    public String getTitle() {
        // Looks the last message up under the current login; if the data manager has no such
        // message, the title falls back to an empty string rather than null.
        MailMessage last = getDataManager().getMessage(getDataManager().getCurrentLogin(), mRepresentation.getLastMessageId());
        return last == null ? "" : last.getSubject();
    }

    /**
     * The list's adapter takes every folder entity, the thread's mails among them.
     */
    @Override
    @SuppressWarnings("unchecked")
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        // The cast goes through a wildcard type so the compiler accepts narrowing the stored
        // CommonMailListAdapter to an adapter of MailMessage; the element type is not checked at
        // run time.
        return (BaseMailMessagesAdapter<MailMessage, ?>) (BaseMailMessagesAdapter<?, ?>) mAdapter;
    }

    @Override
    public HeaderInfo getHeaderInfo(MailMessage mailItem) {
        return getHeaderInfoFromItem(mailItem);
    }

    @NonNull
    private HeaderInfo getHeaderInfoFromItem(MailMessage message) {
        // Header info for a mail is built from the message alone, with no data from the thread
        // representation.
        return HeaderInfoFactory.create(message);
    }
}
