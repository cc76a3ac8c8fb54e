package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter that a list wraps (in paging or banners); released when its list goes.
 */
public abstract class WrappedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void release();
}
