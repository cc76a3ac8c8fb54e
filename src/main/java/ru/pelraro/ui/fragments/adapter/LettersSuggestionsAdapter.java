package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

/**
 * Searching the typed text in the letters: one suggestion, the text itself, once something is
 * typed.
 */
public class LettersSuggestionsAdapter implements SuggestionsSectionAdapter.SuggestionSource {

    private String text = "";

    public LettersSuggestionsAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return text.isEmpty() ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return text;
    }

    @Override
    public void applyConstraint(String text) {
        this.text = text.trim();
    }
}
