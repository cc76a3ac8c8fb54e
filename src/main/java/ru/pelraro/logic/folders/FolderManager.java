/*
 * Drives the search results list. It builds its own adapter with meta thread actions, wraps it for
 * paging on the recycler view, asks the event factory for a search event, and routes results
 * through the shared ListEvents. The search is both the list's key and the source of its title.
 * Unlike the folder list, loaded results go only to the data source and not into the adapter
 * directly. The refresh indicator shows as soon as a search starts.
 */
package ru.pelraro.logic.folders;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.event.EventCallback;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.MessagesAdapterWrapper;
import ru.pelraro.ui.fragments.mailbox.MailItemDecoration;
import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.mailbox.SearchReceiver;
import ru.pelraro.utils.Locator;

/**
 * The list of a search's results: the mails the search finds, in the stored mails and on the
 * server, loaded page by page by the search event.
 */
public class FolderManager extends MailItemsBaseController<FolderEntity<?>, DataEvent<MailMessage>, MailboxSearch> {

    private final MailboxSearch search;
    private final CommonMailListAdapter adapter;
    private final MessagesAdapterWrapper<CommonMailListAdapter> adapterWrapper;
    private final CommonMailListController.ResultListener resultListener;
    private final SearchCallback events;

    public FolderManager(MailsAbstractFragment owner, SwipeRefreshLayout refreshLayout,
                         FolderContentListener<DataEvent<MailMessage>> dataSource,
                         CommonMailListAdapter.ItemActionListener itemListener, MailboxSearch search,
                         CommonMailListController.ResultListener resultListener, @Nullable MailboxViewFragment filter,
                         View contentContainer) {
        // The search is passed to the parent as the list key, the item decoration is made here
        // from the content container's context, and the edit mode comes from the owner.
        super(owner, refreshLayout, dataSource, new MailItemDecoration(contentContainer.getContext()),
                owner.getEditModeController(), search, filter, contentContainer.getContext());
        this.search = search;
        // Set before SearchCallback is built on the next line, because its constructor reads this
        // field.
        this.resultListener = resultListener;
        events = new SearchCallback();
        // Meta thread clicks are forwarded to getMetaThreadsAdapter(), which is looked up at click
        // time rather than when the adapter is made.
        adapter = new CommonMailListAdapter(getContext(), owner, new ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener() {
            @Override
            public void onDeleteClicked(@NonNull MetaThread thread) {
                getMetaThreadsAdapter().onDeleteClicked(thread);
            }

            @Override
            public void onMarkReadClicked(@NonNull MetaThread thread) {
                getMetaThreadsAdapter().onMarkReadClicked(thread);
            }
        });
        adapter.setItemActionListener(itemListener);
        // As in the folder list, the recycler view shows the paging wrapper, and this controller
        // is the wrapper's listener.
        adapterWrapper = new MessagesAdapterWrapper<>(getContext(), adapter, adapter);
        adapterWrapper.setListener(this);
        getRecyclerView().setAdapter(adapterWrapper);
    }

    @Override
    public EventCallback<DataEvent<MailMessage>> getEvents() {
        return events;
    }

    /**
     * The raw cast fits the factory's search event to this method's generic return type, with no
     * compile-time check of its item type.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected MailItemsEvent<FolderEntity<?>, MailboxSearch, ?> createEvents(ru.pelraro.ui.fragments.mailbox.MailItemsFragment dataController,
                                                                          MailboxSearch search) {
        // The stored mails are searched too, so results show before the server answers.
        return (MailItemsEvent) Locator.from(getContext()).locate(EventFactory.class)
                .createSearchMessagesEvent(dataController, search, true);
    }

    /**
     * The text searched for.
     */
    @Override
    public String getTitle() {
        // A missing search text gives an empty title rather than null.
        return search.getSearchText() == null ? "" : search.getSearchText();
    }

    @Override
    @Nullable
    public HeaderInfo getHeaderInfo(FolderEntity<?> entity) {
        // Only mails get header info; other entities give null.
        return entity instanceof MailMessage ? HeaderInfoFactory.create((MailMessage) entity) : null;
    }

    @Override
    public BaseMailMessagesAdapter<FolderEntity<?>, ?> getAdapter() {
        return adapter;
    }

    @Override
    public MessagesAdapterWrapper<? extends BaseMailMessagesAdapter<FolderEntity<?>, ?>> getAdapterWrapper() {
        return adapterWrapper;
    }

    @Override
    public void onDestroy() {
        // The parent is torn down first, and the adapter is released after it.
        super.onDestroy();
        adapter.release();
    }

    /**
     * Reuses the folder list's routing and adds onSearchStarted; unlike the folder list's
     * callback, it does not put loaded items into the adapter itself.
     */
    private class SearchCallback extends CommonMailListController.ListEvents<DataEvent<MailMessage>> implements SearchReceiver {

        SearchCallback() {
            super(FolderManager.this, resultListener);
        }

        @Override
        public void onSearchStarted() {
            // The indicator shows when a search starts, and ListEvents hides it on finish or on a
            // refresh result.
            showRefresh();
        }
    }
}
