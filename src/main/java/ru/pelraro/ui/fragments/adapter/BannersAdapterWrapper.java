package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A mail list's adapter with the ad banners of its banners adapter among the rows. Ads are not
 * part of this build (see {@link BannersAdapter}), so the list shows the wrapped adapter's rows.
 */
public class BannersAdapterWrapper<VH extends RecyclerView.ViewHolder> extends WrappedAdapter<VH> {

    private final WrappedAdapter<VH> adapter;
    @Nullable
    private final BannersAdapter bannersAdapter;

    public BannersAdapterWrapper(WrappedAdapter<VH> adapter, @Nullable BannersAdapter bannersAdapter) {
        this.adapter = adapter;
        this.bannersAdapter = bannersAdapter;
        adapter.registerAdapterDataObserver(new ForwardingDataObserver(this));
    }

    @Nullable
    public BannersAdapter getBannersAdapter() {
        return bannersAdapter;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public void release() {
        adapter.release();
    }
}
