package ru.pelraro.ui.fragments.adapter;

import android.view.View;

/**
 * Told which item of a list was clicked, and the row view it was clicked in.
 */
public interface ItemClickListener<V> {

    void onItemClick(V item, View view);
}
