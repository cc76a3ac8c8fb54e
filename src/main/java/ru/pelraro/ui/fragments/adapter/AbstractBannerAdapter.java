/*
 * Base RecyclerView adapter that keeps its own copy of a list of values, tags each bound item view
 * with its value, and turns a click on that view into an ItemClickListener call that carries the
 * value. onBindViewHolder installs the one shared click listener and then calls bindItem. The base
 * bindItem stores the value as the view tag, and the click listener reads it back, so subclasses
 * must keep calling super.bindItem.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AbstractBannerAdapter")
public abstract class AbstractBannerAdapter<VH extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<VH> {

    private static final Log LOG = Log.getLog(AbstractBannerAdapter.class);

    private final List<V> items = new ArrayList<>();
    @Nullable
    private ItemClickListener<V> itemClickListener;

    private final View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // A view that was bound without the base bindItem has no tag, so the click is logged
            // and dropped.
            if (tag == null) {
                LOG.e("Clicked value is null");
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick((V) tag, view);
            }
        }
    };

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(internalClickListener);
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ItemClickListener<V> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<V> items) {
        // The given elements are copied, so later changes to the caller's list do not show until
        // setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    V getItem(int position) {
        return items.get(position);
    }

    @CallSuper
    protected void bindItem(VH holder, int position) {
        holder.itemView.setTag(getItem(position));
    }
}
