/*
 * A drawer section of at most one row. Its count is 1 while visible and 0 when hidden. getView
 * inflates the drawer action layout and fills it with the item's icon and the text from getTitle.
 * Subclasses hide or show the row through setRowVisible and may change the text by overriding
 * getTitle.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aol.mail.login.app.R;

/**
 * A drawer section of one action row, shown while visible.
 */
abstract class ActionRowAdapter extends BaseAdapter {

    private final Context context;
    private final CompositeAdapter.ActionItem item;
    /**
     * The row starts visible.
     */
    private boolean visible = true;

    ActionRowAdapter(Context context, CompositeAdapter.ActionItem item) {
        this.context = context;
        this.item = item;
    }

    protected Context getContext() {
        return context;
    }

    protected void setRowVisible(boolean visible) {
        this.visible = visible;
        // Notifying makes the list ask for the count again, so the row disappears or returns.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visible ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The same item is returned for any position, since the section holds only one row.
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.drawer_action_item, parent, false);
        ((ImageView) view.findViewById(R.id.drawer_item_icon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.drawer_item_title)).setText(getTitle(item));
        return view;
    }

    /**
     * By default the title is the item's title resource; subclasses may return other text.
     */
    protected CharSequence getTitle(CompositeAdapter.ActionItem item) {
        return context.getString(item.title);
    }
}
