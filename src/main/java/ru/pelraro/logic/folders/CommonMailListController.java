/*
 * Drives a folder's mail list. It puts a paging adapter wrapper around the given adapter on the
 * recycler view, asks the event factory for the folder's list event, and receives that event's
 * results through a callback. Loaded items go to the adapter first and then to the data source,
 * and the item count is passed to the result listener. The refresh indicator and paging state
 * follow the event's status calls. ListEvents holds this routing and is shared with the search
 * results list.
 */
package ru.pelraro.logic.folders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.event.EventCallback;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.MessagesAdapterWrapper;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.MailItemDecoration;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;
import ru.pelraro.utils.Locator;

/**
 * The list of a folder: its mails, threads and meta threads as one list, loaded page by page by
 * the common mail list event.
 */
public class CommonMailListController extends MailItemsBaseController<FolderEntity<?>, List<FolderEntity<?>>, Long> {

    private final CommonMailListAdapter adapter;
    private final Long folderId;
    private final MessagesAdapterWrapper<CommonMailListAdapter> adapterWrapper;
    private final ResultListener resultListener;
    private final EventCallback<List<FolderEntity<?>>> events;

    public CommonMailListController(MailItemsFragment dataController, SwipeRefreshLayout refreshLayout,
                                    FolderContentListener<List<FolderEntity<?>>> dataSource, MailItemDecoration itemDecoration,
                                    EditModeController editMode, Long folderId, @Nullable MailboxViewFragment filter,
                                    Context context, CommonMailListAdapter adapter, ResultListener resultListener) {
        super(dataController, refreshLayout, dataSource, itemDecoration, editMode, folderId, filter, context);
        this.adapter = adapter;
        this.folderId = folderId;
        // Assigned before the callback is built on the next line, because ListCallback's
        // constructor reads this field; swapping the two lines would give ListEvents a null
        // listener.
        this.resultListener = resultListener;
        events = new ListCallback();
        // The wrapper adds paging around the adapter (see setHasMore in ListEvents), and the
        // controller listens to it. The recycler view shows the wrapper, not the raw adapter.
        adapterWrapper = new MessagesAdapterWrapper<>(context, adapter, adapter);
        adapterWrapper.setListener(this);
        getRecyclerView().setAdapter(adapterWrapper);
    }

    @Override
    public EventCallback<List<FolderEntity<?>>> getEvents() {
        return events;
    }

    @Override
    protected MailItemsEvent<FolderEntity<?>, Long, ?> createEvents(MailItemsFragment dataController, Long folderId) {
        // Meta thread rows show in a folder's list, not in a meta folder's own list.
        boolean metaThreadsAllowed = getFilter() == null || !getFilter().isMetaThreadsMode();
        // Example: a null filter, or one not in meta threads mode, gives true; only a filter in
        // meta threads mode gives false.
        return Locator.from(getContext()).locate(EventFactory.class)
                .createCommonMailListEvent(dataController, folderId, metaThreadsAllowed);
    }

    /**
     * The folder's name; empty while the folder is not known.
     */
    @Override
    public String getTitle() {
        // Looked up on each call, so the title reflects what the data manager holds now.
        MailBoxFolder folder = getDataManager().getFolder(null, folderId);
        return folder == null ? "" : folder.getName(getContext());
    }

    @Override
    @Nullable
    public HeaderInfo getHeaderInfo(FolderEntity<?> entity) {
        // Only single mails get header info; thread and meta thread entities give null.
        if (entity instanceof MailMessage) {
            return HeaderInfoFactory.create((MailMessage) entity);
        }
        return null;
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
     * Told how a load or refresh of the list ended.
     */
    public interface ResultListener {
        void onRefreshResult(RefreshResult result);

        void onListLoaded(int itemsCount);
    }

    /**
     * A list's load events: what loads goes to the list's data source and its count to the result
     * listener, the refresh shows while the list refreshes and paging follows the load status.
     */
    static class ListEvents<V> implements EventCallback<V> {

        /**
         * Typed by the controller's result type V, so the same routing serves the folder list (a
         * list of entities) and the search list (a data event).
         */
        private final MailItemsBaseController<?, V, ?> list;
        private final ResultListener resultListener;

        ListEvents(MailItemsBaseController<?, V, ?> list, ResultListener resultListener) {
            this.list = list;
            this.resultListener = resultListener;
        }

        @Override
        public void onItemLoaded(V result, int itemsCount) {
            // The data source gets the result before the listener hears the count.
            list.getDataSource().onDataReceived(result);
            resultListener.onListLoaded(itemsCount);
        }

        @Override
        public void onDataLoaded(CountEvent countEvent) {
            list.getDataSource().onSource(countEvent);
        }

        @Override
        public void onFinished() {
            list.hideRefresh();
        }

        @Override
        public void onStatusChanged(boolean hasMore) {
            // Tells the paging wrapper whether another page can be loaded.
            list.getAdapterWrapper().setHasMore(hasMore);
        }

        @Override
        public void onNetworkChanged(boolean refreshing) {
            if (refreshing) {
                list.showRefresh();
            } else {
                list.hideRefresh();
            }
        }

        @Override
        public void onFolderRefreshed(long timestamp) {
            list.getDataSource().onTimestamp(timestamp);
        }

        @Override
        public void onRefreshResult(RefreshResult refreshResult) {
            // The indicator is hidden before the listener hears the result.
            list.hideRefresh();
            resultListener.onRefreshResult(refreshResult);
        }
    }

    /**
     * Binds ListEvents to this controller and its listener, and also fills the adapter.
     */
    private class ListCallback extends ListEvents<List<FolderEntity<?>>> {

        ListCallback() {
            super(CommonMailListController.this, resultListener);
        }

        @Override
        public void onItemLoaded(List<FolderEntity<?>> result, int itemsCount) {
            // The adapter gets the items before the base routing runs, so it already holds them
            // when the data source and the listener are told.
            adapter.setItems(result);
            super.onItemLoaded(result, itemsCount);
        }
    }
}
