/*
 * Holds a copy of the people it is given. Each time the typed text changes, it rebuilds the shown
 * list from the people whose display text or address contains that text, ignoring case and
 * surrounding spaces.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;

/**
 * The people whose name or address contains the typed text; none before anything is typed.
 */
public class PeopleSuggestionsAdapter implements SuggestionsSectionAdapter.SuggestionSource {

    private final List<SearchSuggestion> people = new ArrayList<>();
    private final List<SearchSuggestion> shown = new ArrayList<>();

    public PeopleSuggestionsAdapter(Context context, List<SearchSuggestion> people) {
        setPeople(people);
    }

    /**
     * Copies the list, and null gives none; the shown rows stay as they are until the next
     * applyConstraint.
     */
    void setPeople(List<SearchSuggestion> people) {
        this.people.clear();
        if (people != null) {
            this.people.addAll(people);
        }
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
        String lower = text.trim().toLowerCase();
        // Text made only of spaces, like empty text, leaves nothing shown.
        if (lower.isEmpty()) {
            return;
        }
        for (SearchSuggestion person : people) {
            if (person.toString().toLowerCase().contains(lower) || person.getEmail().toLowerCase().contains(lower)) {
                shown.add(person);
            }
        }
    }
}
