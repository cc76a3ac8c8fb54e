/*
 * Keeps the given list of recent searches, with null giving an empty one, and shows all of them
 * until text is applied. After that it shows only those whose query contains the trimmed text,
 * ignoring case.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.RecentMailboxSearch;

/**
 * The recent searches: all of them before anything is typed, then those containing the text.
 */
public class RecentSuggestionsAdapter implements SuggestionsSectionAdapter.SuggestionSource {

    private final List<RecentMailboxSearch> searches;
    private final List<RecentMailboxSearch> shown = new ArrayList<>();

    public RecentSuggestionsAdapter(Context context, List<RecentMailboxSearch> searches) {
        this.searches = searches == null ? new ArrayList<RecentMailboxSearch>() : searches;
        shown.addAll(this.searches);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public void applyConstraint(String text) {
        shown.clear();
        // Empty text is contained in every query, so clearing the field shows all searches again,
        // except those with a null query, which are left out once filtering runs.
        String lower = text.trim().toLowerCase();
        for (RecentMailboxSearch search : searches) {
            if (search.getQuery() != null && search.getQuery().toLowerCase().contains(lower)) {
                shown.add(search);
            }
        }
    }
}
