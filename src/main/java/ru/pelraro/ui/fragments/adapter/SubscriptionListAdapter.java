/*
 * Shows each subscription in a two-line platform row: the title on the first line, and the price
 * and the period's text joined by a slash on the second.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.fragments.settings.SubscriptionListContract;

/**
 * The user's subscriptions, a row each: the title, and the price for its period.
 */
public class SubscriptionListAdapter extends BaseAdapter {

    private List<SubscriptionListContract.SubscriptionItem> items = new ArrayList<>();

    public void setItems(List<SubscriptionListContract.SubscriptionItem> items) {
        // Replaces the list held; the list starts empty, so getCount is 0 before the first call.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SubscriptionListContract.SubscriptionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row, which has the same two-line layout, or else inflates a new one.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // For example, a price of 4.99 with a period whose text is month gives 4.99/month.
        SubscriptionListContract.SubscriptionItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                item.getPrice() + "/" + parent.getContext().getString(item.getPeriod().getResId()));
        return row;
    }
}
