package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

/**
 * The drawer's refresh row: tapped, it refreshes the folders.
 */
public class RefreshItemAdapter extends ActionRowAdapter {

    public RefreshItemAdapter(Context context, CompositeAdapter.ActionItem update) {
        super(context, update);
    }
}
