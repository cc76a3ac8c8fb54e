package ru.pelraro.ui.fragments.adapter.mailitems;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.pelraro.logic.content.FolderEntity;

/**
 * A row of a mail list: the item it shows and whether a tap now selects.
 */
public class SelectableViewHolder<H, T extends FolderEntity<?>> extends RecyclerView.ViewHolder {

    public T item;
    public boolean selectionModeActive;

    public SelectableViewHolder(View itemView) {
        super(itemView);
    }
}
