/*
 * Puts paging on top of a mail list's wrapped adapter. Rows, view types, ids and holders all come
 * from the wrapped adapter, and the wrapper adds one step: it asks the listener for the next page
 * when the last row is bound. The typed messages adapter is kept only to be handed back through
 * its getter.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The adapter a mail list shows: the wrapped adapter's rows; binding the last row asks the paging
 * listener for the next page while the folder has more.
 */
public class MessagesAdapterWrapper<A extends BaseMailMessagesAdapter<?, ?>> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PagedAdapter {

    private final Context context;
    private final WrappedAdapter wrappedAdapter;
    private final A messagesAdapter;
    private PagedAdapter.Listener listener;
    /**
     * This is false until setHasMore is called, so no page is asked for before the owner says the
     * folder has more.
     */
    private boolean hasMore;

    public MessagesAdapterWrapper(Context context, WrappedAdapter<?> wrappedAdapter, A messagesAdapter) {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
        this.messagesAdapter = messagesAdapter;
        wrappedAdapter.registerAdapterDataObserver(new ForwardingDataObserver(this));
    }

    public WrappedAdapter<?> getWrappedAdapter() {
        return wrappedAdapter;
    }

    public A getMessagesAdapter() {
        return messagesAdapter;
    }

    public void setListener(PagedAdapter.Listener listener) {
        this.listener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
        // This fires on every bind of the last position, so rebinding that row asks again while
        // hasMore stays true. With 20 rows, only position 19 asks. An empty list binds no row and
        // asks for nothing.
        if (position == getItemCount() - 1 && hasMore && listener != null) {
            listener.loadMore();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }
}
