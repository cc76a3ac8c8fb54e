/*
 * Registered on an inner adapter, it repeats each of that adapter's notifications on the wrapper.
 * Positions are passed through unchanged, which is right only while the wrapper shows the inner
 * rows at the same positions.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Tells a wrapping adapter each change of the adapter it wraps, at the same positions.
 */
class ForwardingDataObserver extends RecyclerView.AdapterDataObserver {

    private final RecyclerView.Adapter<?> wrapper;

    ForwardingDataObserver(RecyclerView.Adapter<?> wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onChanged() {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        wrapper.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        wrapper.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        wrapper.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        wrapper.notifyItemMoved(fromPosition, toPosition);
    }
}
