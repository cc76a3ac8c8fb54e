/*
 * Base controller for a mail list screen that ties a SwipeRefreshLayout, and the RecyclerView
 * inside it, to item decorations, edit mode, analytics and a paging event source. startEvents
 * builds the event source through the subclass's createEvents, and stopEvents hands it back to the
 * fragment. In between, adapter paging requests and refresh calls are forwarded to it; outside
 * that window they are ignored. Meta-thread quick actions go to edit mode and are tracked, with
 * per-listener state deciding when a close counts as hiding without action.
 */
package ru.pelraro.logic.folders;

import ru.pelraro.logic.content.EditOperationContextImpl;

import ru.pelraro.logic.content.EditorFactory;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.EventCallback;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.MessagesAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.PagedAdapter;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActions;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadsAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.MailItemDecoration;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;

public abstract class MailItemsBaseController<T extends FolderEntity<?>, V, ID extends Serializable>
        implements PagedAdapter.Listener, MailItemDecoration.Listener {

    private final MailItemsFragment dataController;
    private final Context context;
    private final EditModeController editMode;
    private final FolderContentListener<V> dataSource;
    private final MailItemDecoration itemDecoration;
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ID key;
    private final MailboxViewFragment filter;
    private MetaThreadsAdapter metaThreadsAdapter;
    /**
     * Non-null only between startEvents and stopEvents.
     */
    @Nullable
    private MailItemsEvent<T, ID, ?> events;

    public abstract EventCallback<V> getEvents();

    /**
     * Called by startEvents with the fragment and key; the returned events receive paging and
     * refresh requests.
     */
    protected abstract MailItemsEvent<T, ID, ?> createEvents(MailItemsFragment dataController, ID key);

    public abstract String getTitle();

    public abstract HeaderInfo getHeaderInfo(T entity);

    /**
     * Its item count drives loadMore.
     */
    public abstract BaseMailMessagesAdapter<T, ?> getAdapter();

    public abstract MessagesAdapterWrapper<? extends BaseMailMessagesAdapter<T, ?>> getAdapterWrapper();

    /**
     * Receiver of folder content: the timestamp, the count event and each data item.
     */
    public interface FolderContentListener<R> {

        void onTimestamp(long timestamp);

        void onSource(CountEvent event);

        void onDataReceived(R item);
    }

    /**
     * The listener is attached before createRecyclerView adds the decoration. createRecyclerView
     * can be overridden and runs before filter, metaThreadsAdapter and key are assigned, so an
     * override sees those fields as null.
     */
    MailItemsBaseController(MailItemsFragment dataController, SwipeRefreshLayout refreshLayout,
                            FolderContentListener<V> dataSource, MailItemDecoration itemDecoration,
                            EditModeController editMode, ID key, @Nullable MailboxViewFragment filter,
                            Context context) {
        this.dataController = dataController;
        this.editMode = editMode;
        this.context = context;
        this.refreshLayout = refreshLayout;
        this.dataSource = dataSource;
        this.itemDecoration = itemDecoration;
        itemDecoration.setListener(this);
        recyclerView = createRecyclerView();
        this.filter = filter;
        metaThreadsAdapter = new MetaThreadsAdapter(context, new MetaThreadActionListener());
        this.key = key;
    }

    /**
     * Called from the constructor; the returned view is kept as the controller's recycler view.
     */
    protected RecyclerView createRecyclerView() {
        RecyclerView result = findRecyclerView();
        result.addItemDecoration(itemDecoration);
        return result;
    }

    /**
     * Only checks that the layout has at least one child; the view is then found by id anywhere
     * under the layout and cast to RecyclerView.
     */
    private RecyclerView findRecyclerView() {
        if (refreshLayout.getChildCount() > 0) {
            return (RecyclerView) refreshLayout.findViewById(R.id.recycler_view);
        }
        throw new IllegalStateException("SwipeRefreshView must contains RecyclerView as first child");
    }

    public MetaThreadsAdapter getMetaThreadsAdapter() {
        return metaThreadsAdapter;
    }

    public MailItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    /**
     * Undoes the decoration added in createRecyclerView and releases it; MailItemsController calls
     * this before its own cleanup.
     */
    public void onDestroy() {
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration.release();
    }

    /**
     * Each call builds a new event source for the fragment and key; stopEvents releases the
     * current one.
     */
    public void startEvents() {
        events = createEvents(dataController, key);
    }

    /**
     * Once events is null, further calls do nothing.
     */
    public void stopEvents() {
        if (events != null) {
            dataController.releaseEvent(events);
            events = null;
        }
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public Context getContext() {
        return context;
    }

    public FolderContentListener<V> getDataSource() {
        return dataSource;
    }

    /**
     * Resolved from the context on every call, not cached.
     */
    public CommonDataManager getDataManager() {
        return CommonDataManager.from(context);
    }

    public String idToString(int id) {
        return String.valueOf(id);
    }

    /**
     * Both methods change the layout only when its state differs.
     */
    public void showRefresh() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void hideRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Nullable
    public MailboxViewFragment getFilter() {
        return filter;
    }

    /**
     * Called through MailItemDecoration.Listener; recomputes the decoration offsets and redraws
     * the list.
     */
    @Override
    public void invalidateDecorations() {
        recyclerView.invalidateItemDecorations();
        recyclerView.invalidate();
    }

    public EditModeController getEditMode() {
        return editMode;
    }

    @Override
    public void loadMore() {
        // Requests the next page from the current adapter size, e.g. 40 items gives
        // events.loadMore(40); nothing happens while events are stopped.
        if (events != null) {
            int count = getAdapter().getItemCount();
            events.loadMore(count);
        }
    }

    @Override
    public void reloadFirst() {
        if (events != null) {
            // Position 0 reloads from the top.
            events.loadMore(0);
        }
    }

    public void refresh() {
        if (events != null) {
            events.refresh();
        }
    }

    /**
     * Tracks one show/close cycle: onShow sets shown, delete or mark-read sets marked, and onClose
     * reports hiding without action only when the thread was shown and not acted on, then resets
     * both flags. E.g. show then close sends HideNoAction, while show, delete, close sends
     * nothing; opening the folder does not set marked.
     */
    public class MetaThreadActionListener implements MetaThreadActions {

        private boolean marked = false;
        private boolean shown = false;

        @Override
        @Analytics
        public void onShow(@NonNull MetaThread thread) {
            shown = true;
            final Context context = getContext();
            final Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "Show");
            // Analytics is sent only when the context is not an AnalyticsContext; every tracking
            // method below uses the same check.
            boolean suppressActivityLifecycle = context instanceof AnalyticsContext;
            if (!suppressActivityLifecycle) {
                AnalyticsTracker.from(context).trackEvent("MetaThread_Quick_Action", params);
            }
        }

        @Override
        public void onDelete(@NonNull MetaThread thread) {
            getEditMode().delete(Collections.singletonList(thread));
            trackDeleteAction();
            marked = true;
        }

        @Override
        public void onMarkRead(@NonNull MetaThread thread) {
            // Clearing the unread flag marks the single thread as read.
            getEditMode().mark(MarkOperation.UNREAD_UNSET, Collections.singletonList(thread));
            trackMarkAction();
            marked = true;
        }

        @Override
        public void onOpenFolder(@NonNull MetaThread thread) {
            // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start the activity; the action comes from a string resource and the folder id goes
            // in an extra.
            Context context = MailItemsBaseController.this.getDataManager().getApplication();
            context.startActivity(new Intent(context.getString(R.string.action_open_meta_thread_folder))
                    .putExtra("extra_meta_thread_folder", thread.getFolderId())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            trackOpenAction();
        }

        @Override
        public void onClose(@NonNull MetaThread thread) {
            if (!marked && shown) {
                trackHideAction();
            }
            marked = false;
            shown = false;
        }
    }

    /**
     * Click events carry no parameters, unlike the quick-action events, which each carry an action
     * name.
     */
    @Analytics
    private void trackOpenAction() {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        boolean suppressActivityLifecycle = context instanceof AnalyticsContext;
        if (!suppressActivityLifecycle) {
            AnalyticsTracker.from(context).trackEvent("MetaThread_Click_Action", params);
        }
    }

    @Analytics
    private void trackHideAction() {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "HideNoAction");
        boolean suppressActivityLifecycle = context instanceof AnalyticsContext;
        if (!suppressActivityLifecycle) {
            AnalyticsTracker.from(context).trackEvent("MetaThread_Quick_Action", params);
        }
    }

    @Analytics
    private void trackMarkAction() {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "Mark");
        boolean suppressActivityLifecycle = context instanceof AnalyticsContext;
        if (!suppressActivityLifecycle) {
            AnalyticsTracker.from(context).trackEvent("MetaThread_Quick_Action", params);
        }
    }

    @Analytics
    private void trackDeleteAction() {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "Delete");
        boolean suppressActivityLifecycle = context instanceof AnalyticsContext;
        if (!suppressActivityLifecycle) {
            AnalyticsTracker.from(context).trackEvent("MetaThread_Quick_Action", params);
        }
    }

    /**
     * The list's adapter (the name the search list uses).
     */
    public BaseMailMessagesAdapter<T, ?> getItemsAdapter() {
        return getAdapter();
    }

    /**
     * A new selection object is created on each call.
     */
    public MailSelection getSelection() {
        return new MailSelection();
    }

    /**
     * Picks mails of the list by id to edit them.
     */
    public static class MailSelection {
        /**
         * Wraps the given ids with a new, empty list of edit operation contexts.
         */
        public EditorFactory select(String... ids) {
            return new EditorFactory.MailsEditorFactory(ids, new ArrayList<EditOperationContextImpl>());
        }
    }
}
