/*
 * Backs a list of push filters with reusable rows. getView binds each row's title, checkbox state
 * and filter into a holder kept as the view's tag. One shared click listener reads that holder to
 * find the tapped filter, then redraws. Clicks do nothing while offline or when enabled is false.
 * setFilters replaces the contents of the adapter's own copy of the list.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import aol.mail.login.app.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEditor;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.utils.NetworkUtils2;

/**
 * Lists push filters with checkboxes. Tapping a row flips the filter through the PushFilterEditor (a
 * group filter through markGroup).
 */
public class PushFilterAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<PushFilter> filters;
    private final View.OnClickListener clickListener;

    /**
     * Together with network availability, this gates clicks; getView also applies it as each row's
     * enabled state.
     */
    private boolean enabled = true;
    private PushFilterEditor filterEditor;

    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (NetworkUtils2.isNetworkAvailable(getInflater().getContext()) && enabled) {
                // The tag set in getView links the clicked row to the filter it shows now, so a
                // recycled row acts on its current filter.
                FilterViewHolder filterHolder = (FilterViewHolder) v.getTag();
                PushFilter filter = filterHolder.filter;
                if (filter instanceof PushFilterItem) {
                    // Passes the opposite of the filter's current state. notifyDataSetChanged then
                    // redraws every checkbox from getState.
                    filterEditor.mark(filter, !filter.getState());
                } else {
                    filterEditor.markGroup(filter, !filter.getState());
                }
                notifyDataSetChanged();
            }
        }
    }

    public PushFilterAdapter(Context context, List<PushFilter> filters) {
        inflater = LayoutInflater.from(context);
        // Copied so that later changes to the caller's list do not reach the adapter; setFilters
        // refills this copy.
        this.filters = new ArrayList<>(filters);
        clickListener = new FilterClickListener();
        // The editor is fetched once, when the adapter is built, and is reused for every click.
        filterEditor = CommonDataManager.from(getInflater().getContext()).getPushFilterEditor();
    }

    private static class FilterViewHolder {
        TextView titleView;
        CheckBox checkBox;
        PushFilter filter;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a filter when setFilters reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PushFilter filter = filters.get(position);
        FilterViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the row is not attached here; the list adds it
            // itself.
            convertView = getInflater().inflate(R.layout.push_filter_item, null);
            holder = new FilterViewHolder();
            holder.titleView = (TextView) convertView.findViewById(ru.pelraro.libverify.R.id.title);
            holder.checkBox = (CheckBox) convertView.findViewById(ru.pelraro.libverify.R.id.checkbox);

            // The listener and holder are attached only when a view is first made; recycled views
            // keep both.
            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }


        // A group filter has no title of its own: its row chooses between all mail and the chosen items.
        holder.titleView.setText(filter instanceof PushFilterItem ? filter.getTitle()
                : getInflater().getContext().getString(R.string.push_filters_on));
        // The filter is set on every bind, because a recycled view may now show a different
        // position.
        holder.filter = filter;
        holder.checkBox.setChecked(filter.getState());
        // Applied on each bind, so a recycled row follows the current enabled flag.
        setItemEnabled(convertView);
        return convertView;
    }

    private void setItemEnabled(View view) {
        view.setEnabled(enabled);
    }

    public void setFilters(List<PushFilter> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
        notifyDataSetChanged();
    }

    private LayoutInflater getInflater() {
        return this.inflater;
    }


}
