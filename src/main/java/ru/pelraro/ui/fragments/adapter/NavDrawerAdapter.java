/*
 * Feeds the drawer's banner rows to a list view. setItems replaces the whole list and redraws it,
 * and each row shows only its item's title in a drawer action row.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;

/**
 * The drawer's last section: its app-wall banner rows.
 */
public class NavDrawerAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter owns this list. setItems copies the given items into it, so later changes to the
     * caller's list do not reach the rows until setItems is called again.
     */
    private final List<BannerItem> items = new ArrayList<>();

    public NavDrawerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<BannerItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Redraws the rows, as their banners may have changed while the drawer was open.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay with an item across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.drawer_action_item, parent, false);
        ((TextView) view.findViewById(R.id.drawer_item_title)).setText(items.get(position).getTitle());
        return view;
    }
}
