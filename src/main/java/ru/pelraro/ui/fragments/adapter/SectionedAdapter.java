/*
 * Joins several list adapters into one. A position is walked through the sections in order,
 * subtracting each section's count until it falls inside one; the row, its item and its view type
 * then come from that section. Changes in any section are passed on as changes of the whole list.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter made of sections, each an adapter of its own, one after the other.
 */
public class SectionedAdapter extends BaseAdapter {

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
        // Relays the section's own change notices, so the list redraws whenever any section's data
        // changes.
        section.adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            if (position < section.adapter.getCount()) {
                return section.adapter.getItem(position);
            }
            position -= section.adapter.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per section, so views are recycled only within their own section; the
        // minimum is one, because an adapter must report at least one type.
        return Math.max(1, sections.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with sections of 3 and 2 rows, position 4 passes the first section (4 - 3 = 1)
        // and lands in the second, giving type 1.
        for (int i = 0; i < sections.size(); i++) {
            BaseAdapter adapter = sections.get(i).adapter;
            if (position < adapter.getCount()) {
                return i;
            }
            position -= adapter.getCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Section section : sections) {
            if (position < section.adapter.getCount()) {
                return section.adapter.getView(position, convertView, parent);
            }
            position -= section.adapter.getCount();
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * One section: the adapter of its rows.
     */
    public static class Section {

        private final BaseAdapter adapter;

        public Section(BaseAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
