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
    private final EventCallback<List<FolderEntity<?>>> events = new ListCallback();

    public CommonMailListController(MailItemsFragment dataController, SwipeRefreshLayout refreshLayout,
                                    FolderContentListener<List<FolderEntity<?>>> dataSource, MailItemDecoration itemDecoration,
                                    EditModeController editMode, Long folderId, @Nullable MailboxViewFragment filter,
                                    Context context, CommonMailListAdapter adapter, ResultListener resultListener) {
        super(dataController, refreshLayout, dataSource, itemDecoration, editMode, folderId, filter, context);
        this.adapter = adapter;
        this.folderId = folderId;
        this.resultListener = resultListener;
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
        return Locator.from(getContext()).locate(EventFactory.class)
                .createCommonMailListEvent(dataController, folderId, metaThreadsAllowed);
    }

    /**
     * The folder's name; empty while the folder is not known.
     */
    @Override
    public String getTitle() {
        MailBoxFolder folder = getDataManager().getFolder(null, folderId);
        return folder == null ? "" : folder.getName(getContext());
    }

    @Override
    @Nullable
    public HeaderInfo getHeaderInfo(FolderEntity<?> entity) {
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

    private class ListCallback implements EventCallback<List<FolderEntity<?>>> {

        @Override
        public void onItemLoaded(List<FolderEntity<?>> result, int itemsCount) {
            adapter.setItems(result);
            getDataSource().onDataReceived(result);
            resultListener.onListLoaded(itemsCount);
        }

        @Override
        public void onDataLoaded(CountEvent countEvent) {
            getDataSource().onSource(countEvent);
        }

        @Override
        public void onFinished() {
            hideRefresh();
        }

        @Override
        public void onStatusChanged(boolean hasMore) {
            adapterWrapper.setHasMore(hasMore);
        }

        @Override
        public void onNetworkChanged(boolean refreshing) {
            if (refreshing) {
                showRefresh();
            } else {
                hideRefresh();
            }
        }

        @Override
        public void onFolderRefreshed(long timestamp) {
            getDataSource().onTimestamp(timestamp);
        }

        @Override
        public void onRefreshResult(RefreshResult refreshResult) {
            hideRefresh();
            resultListener.onRefreshResult(refreshResult);
        }
    }
}
