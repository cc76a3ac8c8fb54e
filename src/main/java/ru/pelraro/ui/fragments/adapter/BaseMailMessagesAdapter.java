/*
 * Keeps a mail list's items and draws each row by running four subclass-chosen binders (content,
 * header, avatar, status), then dimming rows the subclass reports as inaccessible, then drawing
 * the quick-action strip. The selection is a map keyed by the item's id as a string, and
 * selectAll, unselectAll and setItemSelected report the selected count before and after a change
 * to the selection listener. At most one row's quick actions are open, tracked by
 * quickActionsPosition, which setItems resets to -1. The open mail's row is matched by a filter
 * the subclass builds from a header. Quick-action clicks reach one shared QuickActionsListener
 * through QuickActionsFactory.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.ItemViewBinder;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsModel;
import ru.pelraro.ui.fragments.view.quickactions.items.QuickAction;
import ru.pelraro.ui.fragments.view.quickactions.items.QuickActionCallbacks;

/**
 * The rows of a mail list: its items, their selection (a selection puts the list in edit mode),
 * the open item, and the quick actions of a row. Each row is bound by four binders.
 */
public abstract class BaseMailMessagesAdapter<T extends FolderEntity<?>, VH extends RecyclerView.ViewHolder>
        extends WrappedAdapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final OnMailItemSelectedListener selectionListener;
    /**
     * Backs every position-based call. setItems replaces it whole and release empties it.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * setItems doesn't touch this, so items selected before a new list arrives stay selected until
     * the selection is cleared.
     */
    private final Selection<T> selection = new Selection<>();
    private final ActiveItemTracker activeItemTracker = new ActiveItemTracker();
    private final QuickActionsFactory quickActionsFactory = new QuickActionsFactory();
    /**
     * A row position, not an item id. setItems resets it because after a new list the same
     * position may hold a different item.
     */
    private int quickActionsPosition = -1;

    protected BaseMailMessagesAdapter(Context context, OnMailItemSelectedListener selectionListener) {
        this.context = context;
        this.selectionListener = selectionListener;
        // Must run before any observer is registered, which is why it sits in the constructor. It
        // tells RecyclerView that getItemId gives each item a lasting id.
        setHasStableIds(true);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The four binder getters are asked again on every bind, so a subclass can choose binders by
     * position.
     */
    protected abstract ItemViewBinder getContentBinder(int position);

    protected abstract ItemViewBinder getHeaderBinder(int position);

    protected abstract ItemViewBinder getAvatarBinder(int position);

    protected abstract ItemViewBinder getStatusBinder(int position);

    /**
     * Rows for which this returns false are drawn at half alpha by onBindViewHolder.
     */
    protected abstract boolean isItemAccessible(T item);

    /**
     * What this returns becomes getItemViewType's result and is then passed to
     * createMailViewHolder.
     */
    protected abstract int getMailItemViewType(int position);

    protected abstract VH createMailViewHolder(ViewGroup parent, int viewType);

    /**
     * Called by setActiveHeader with a non-null header. The returned filter decides which items
     * ActiveItemTracker reports as active.
     */
    protected abstract ItemFilter<T> createFilter(HeaderInfo headerInfo);

    /**
     * Called while binding the one row whose quick actions are open. The callbacks passed in close
     * the strip after any action is clicked.
     */
    public abstract QuickActionsModel getQuickActions(int position, QuickActionCallbacks quickActionCallbacks);

    protected abstract boolean isMailItem(T item);

    /**
     * The first view type of the mail rows.
     */
    protected int getViewTypeOffset() {
        // Zero here, so mail view types start at 0 unless a subclass overrides this.
        return 0;
    }

    public void setItems(List<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
        // Without this reset, the open strip would jump to whatever item lands at the old position
        // in the new list.
        quickActionsPosition = -1;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount()-1.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getMailItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMailViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The binders run in this fixed order, so if two of them set the same view, the later one
        // wins.
        T item = getItem(position);
        getContentBinder(position).bindView(holder, item, position);
        getHeaderBinder(position).bindView(holder, item, position);
        getAvatarBinder(position).bindView(holder, item, position);
        getStatusBinder(position).bindView(holder, item, position);
        // An item the account can't open now (its folder waits for a password) shows dimmed.
        holder.itemView.setAlpha(isItemAccessible(item) ? 1f : 0.5f);
        // Runs on every bind, so recycled holders also get their strip matched to
        // quickActionsPosition.
        bindQuickActions(holder, position);
    }

    /**
     * The row whose quick actions are open shows their icons; using one closes them.
     */
    private void bindQuickActions(RecyclerView.ViewHolder holder, int position) {
        ViewGroup strip = (ViewGroup) holder.itemView.findViewById(R.id.quick_actions);
        // Layouts without a quick_actions view skip the strip entirely.
        if (strip == null) {
            return;
        }
        // Emptied first because a recycled holder may still carry icons from another row.
        strip.removeAllViews();
        strip.setVisibility(position == quickActionsPosition ? View.VISIBLE : View.GONE);
        if (position != quickActionsPosition) {
            return;
        }
        // The model is built again on each bind. Its callback calls closeQuickActions, which
        // redraws this row with the strip hidden.
        final QuickActionsModel model = getQuickActions(position, new QuickActionCallbacks() {
            @Override
            public void onQuickActionClicked(QuickAction action) {
                closeQuickActions();
            }
        });
        // Adds one ImageView per action, in the model's order. A click passes that action to
        // model.perform.
        for (final QuickAction action : model.getActions()) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(action.getIconRes());
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.perform(action);
                }
            });
            strip.addView(icon);
        }
    }

    @Override
    public void release() {
        // Clears items and selection without notifying observers. quickActionsPosition and the
        // active filter are left as they are.
        items.clear();
        selection.clear();
    }

    public Selection<T> getSelection() {
        return selection;
    }

    public int getSelectionCount() {
        return selection.getSelectedCount();
    }

    /**
     * The list is in edit mode while any row is selected.
     */
    public boolean isInEditMode() {
        return selection.getSelectedCount() > 0;
    }

    /**
     * Doesn't tell the selection listener; unselectAll wraps this call to do that.
     */
    public void clearSelection() {
        selection.clear();
        notifyDataSetChanged();
    }

    public boolean hasSelectedItems() {
        return selection.getSelectedCount() > 0;
    }

    /**
     * Selects every row; the selection listener is told once.
     */
    public void selectAll() {
        // The count is read first so the listener gets a before/after pair. With 2 of 5 rows
        // selected, it is told (2, 5).
        int before = selection.getSelectedCount();
        for (T item : items) {
            // Keys are String.valueOf(id), so items with equal ids collapse into one entry and the
            // count can end below items.size(). Putting an already selected item again keeps its
            // place in the selection order.
            selection.put(String.valueOf(item.getId()), item);
        }
        selectionListener.onSelectionChanged(before, selection.getSelectedCount(),
                OnMailItemSelectedListener.SelectionChangedReason.ITEM_CLICK, false);
        notifyDataSetChanged();
    }

    /**
     * Unselects every row; the selection listener is told once.
     */
    public void unselectAll() {
        // With 3 rows selected, the listener is told (3, 0), after clearSelection has already
        // redrawn the list.
        int before = selection.getSelectedCount();
        clearSelection();
        selectionListener.onSelectionChanged(before, 0, OnMailItemSelectedListener.SelectionChangedReason.ITEM_CLICK, false);
    }

    /**
     * The listener told of a tapped row.
     */
    public abstract void setListener(CommonMailListAdapter.ItemActionListener listener);

    protected void setItemSelected(T item, boolean select, boolean notifyListener,
                                   OnMailItemSelectedListener.SelectionChangedReason reason) {
        // Passes notifyChanged as false, so this overload leaves any redraw to the caller.
        setItemSelected(item, select, notifyListener, false, reason);
    }

    /**
     * @param notifyChanged whether the list redraws at once
     */
    protected void setItemSelected(T item, boolean select, boolean notifyListener, boolean notifyChanged,
                                   OnMailItemSelectedListener.SelectionChangedReason reason) {
        // Selecting an item that is already selected, or removing one that isn't, leaves the count
        // unchanged. If asked, the listener is still told, for example (4, 4).
        int before = selection.getSelectedCount();
        // Converted to a string the same way selectAll builds its keys, so both paths find the
        // same entry.
        String id = String.valueOf(item.getId());
        if (select) {
            selection.put(id, item);
        } else {
            selection.remove(id);
        }
        if (notifyListener) {
            selectionListener.onSelectionChanged(before, selection.getSelectedCount(), reason, false);
        }
        if (notifyChanged) {
            notifyDataSetChanged();
        }
    }

    public OnMailItemSelectedListener getSelectionListener() {
        return selectionListener;
    }

    public ActiveItemTracker getActiveItemTracker() {
        return activeItemTracker;
    }

    /**
     * Marks the row of the mail that is open (the header shown in the mail view).
     */
    public void setActiveHeader(@Nullable HeaderInfo headerInfo) {
        // Null clears the open row, so no item matches. The whole list redraws because the
        // positions of the old and new open rows aren't known here.
        activeItemTracker.filter = headerInfo == null ? null : createFilter(headerInfo);
        notifyDataSetChanged();
    }

    /**
     * Opens the quick actions of the row at the position; -1 closes them.
     */
    public void showQuickActions(int position) {
        // Both the old and the new row are redrawn, so at most one bound row shows its strip.
        // Moving from 3 to 7 redraws rows 3 and 7, while -1 redraws only the old row.
        int before = quickActionsPosition;
        quickActionsPosition = position;
        if (before >= 0) {
            notifyItemChanged(before);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public int getQuickActionsPosition() {
        return quickActionsPosition;
    }

    public void closeQuickActions() {
        showQuickActions(-1);
    }

    public QuickActionsFactory getQuickActionsFactory() {
        return quickActionsFactory;
    }

    public void setQuickActionsListener(@Nullable QuickActionsListener listener) {
        // Every listener the factory has made or will make reads this field at click time. Setting
        // null turns their clicks into no-ops.
        quickActionsFactory.listener = listener;
    }

    /**
     * Told when a row of the list is tapped.
     */
    public interface ViewHolderClickListener<H> {
        void onClick(H viewHolder);
    }

    /**
     * Tells the items of one header.
     */
    public interface ItemFilter<T> {
        boolean matches(T item);
    }

    /**
     * What a row's quick actions ask for, by the item's id.
     */
    public interface QuickActionsListener {
        void onArchive(String id);

        void onDelete(String id);

        void onSpam(String id);

        void onUnspam(String id);

        void onMove(String id);

        void onMark(MarkOperation operation, String id);
    }

    /**
     * The selected items by id, in the order they were selected.
     */
    public static class Selection<T> {

        /**
         * A LinkedHashMap keeps first-selection order, and getSelected returns a live view of its
         * values, so that view changes along with the selection.
         */
        private final Map<String, T> selected = new LinkedHashMap<>();

        public int getSelectedCount() {
            return selected.size();
        }

        public boolean isSelected(String id) {
            return selected.containsKey(id);
        }

        @Nullable
        public T get(String id) {
            return selected.get(id);
        }

        public Collection<T> getSelected() {
            return selected.values();
        }

        void put(String id, T item) {
            selected.put(id, item);
        }

        void remove(String id) {
            selected.remove(id);
        }

        void clear() {
            selected.clear();
        }
    }

    /**
     * Tells the row of the open mail.
     */
    public class ActiveItemTracker {

        /**
         * Null until setActiveHeader gets a header. While it is null, no item is active.
         */
        private ItemFilter<T> filter;

        public boolean isActive(T item) {
            return filter != null && filter.matches(item);
        }
    }

    /**
     * Makes the click listeners of a row's quick actions; each hands its action to the list's
     * quick actions listener.
     */
    public static class QuickActionsFactory {

        private QuickActionsListener listener;

        /**
         * Each listener captures its id when it is made but reads the factory's listener on click,
         * so a listener set later still receives the click.
         */
        public View.OnClickListener archive(final String id) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onArchive(id);
                    }
                }
            };
        }

        public View.OnClickListener delete(final String id) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(id);
                    }
                }
            };
        }

        public View.OnClickListener spam(final String id) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSpam(id);
                    }
                }
            };
        }

        public View.OnClickListener unspam(final String id) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUnspam(id);
                    }
                }
            };
        }

        public View.OnClickListener move(final String id) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMove(id);
                    }
                }
            };
        }

        /**
         * flag and read build the same mark listener; the operation passed in is what onMark
         * receives.
         */
        public View.OnClickListener flag(final MarkOperation operation, final String id) {
            return mark(operation, id);
        }

        public View.OnClickListener read(final MarkOperation operation, final String id) {
            return mark(operation, id);
        }

        private View.OnClickListener mark(final MarkOperation operation, final String id) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMark(operation, id);
                    }
                }
            };
        }
    }
}
