/*
 * Flattens titled or untitled sections of suggestion sources into one drop-down list. Each section
 * takes one row for its title, if it has one, plus one per item, and takes none at all when its
 * source is empty. Positions are found by walking the sections and subtracting their sizes. Typed
 * text passes through the filter unchanged and, on the UI thread, is applied to every source
 * before the list is told to redraw.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions in sections, each a list under its title (or none); a section with nothing to
 * offer is left out. Typed text goes to each section, which offers what matches it.
 */
public class SuggestionsSectionAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<Section> sections = new ArrayList<>();

    public SuggestionsSectionAdapter(Context context) {
        this.context = context;
    }

    public void addSection(Section section) {
        sections.add(section);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            if (position < section.size()) {
                // Example: a titled section with 2 items has size 3; position 0 is the title
                // string, and positions 1 and 2 are items 0 and 1.
                return section.hasTitle() && position == 0 ? section.title : section.adapter.getItem(position - (section.hasTitle() ? 1 : 0));
            }
            position -= section.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Titles are not clickable; because areAllItemsEnabled returns false, the list asks this
        // for each row.
        return !isTitle(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is for titles and 1 for suggestions, matching the two types of getViewTypeCount.
        return isTitle(position) ? 0 : 1;
    }

    private boolean isTitle(int position) {
        for (Section section : sections) {
            if (position < section.size()) {
                return section.hasTitle() && position == 0;
            }
            position -= section.size();
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any TextView can be reused, since titles and suggestions use the same one-line layout.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        // Titles show as given, and suggestions show by their toString.
        view.setText(String.valueOf(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // No matching happens here, off the UI thread: the text is only passed on, with
                // null turned into empty, and the count is 1 whatever the rows will be.
                results.values = constraint == null ? "" : constraint.toString();
                results.count = 1;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                for (Section section : sections) {
                    // Each source rebuilds its shown items from the text, so section sizes change
                    // only here, on the UI thread, before the redraw.
                    section.adapter.applyConstraint((String) results.values);
                }
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This is what goes into the field when a row is chosen: a suggestion's search
                // text, or else the row's string.
                return resultValue instanceof SuggestionSource.Suggestion
                        ? ((SuggestionSource.Suggestion) resultValue).getSearchText() : String.valueOf(resultValue);
            }
        };
    }

    /**
     * The suggestions of a section: what matches the typed text.
     */
    public interface SuggestionSource {

        int getCount();

        Object getItem(int position);

        void applyConstraint(String text);

        /**
         * A suggestion whose search text differs from how it is shown.
         */
        interface Suggestion {
            String getSearchText();
        }
    }

    public static class Section {
        private final String title;
        private final SuggestionSource adapter;

        public Section(SuggestionSource adapter) {
            this(null, adapter);
        }

        public Section(String title, SuggestionSource adapter) {
            this.title = title;
            this.adapter = adapter;
        }

        boolean hasTitle() {
            return title != null;
        }

        int size() {
            int count = adapter.getCount();
            // An empty source hides its title too, so no lone heading shows.
            return count == 0 ? 0 : count + (hasTitle() ? 1 : 0);
        }

        SuggestionSource getAdapter() {
            return adapter;
        }
    }
}
