/*
 * Wraps the reload action row: it is hidden at first, shown only on View.VISIBLE, and titled with
 * the loading text while loading is set.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;

import aol.mail.login.app.R;

/**
 * The drawer's progress row: shown while the cloud info loads; tapped, it reloads the accounts.
 */
public class ProgressAdapter extends ActionRowAdapter {

    private boolean loading;

    public ProgressAdapter(Context context, CompositeAdapter.ActionItem reloadItem) {
        super(context, reloadItem);
        setRowVisible(false);
    }

    public void setVisibility(int visibility) {
        // INVISIBLE and GONE both just hide the row.
        setRowVisible(visibility == View.VISIBLE);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Notifies so the row's title is read again through getTitle.
        notifyDataSetChanged();
    }

    @Override
    protected CharSequence getTitle(CompositeAdapter.ActionItem item) {
        return loading ? getContext().getString(R.string.drawer_loading) : super.getTitle(item);
    }
}
