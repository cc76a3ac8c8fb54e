/*
 * Builds the people list once from the loaded suggestions, leaving out any whose address equals
 * the account's login. It hands that list to each people section as the section is added.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;

/**
 * The search field's suggestions: its people section offers the people of the suggestions loaded
 * for the account, but the account itself.
 */
public class SuggestionsCompositeAdapter extends SuggestionsSectionAdapter {

    private final List<SearchSuggestion> people = new ArrayList<>();

    public SuggestionsCompositeAdapter(Context context, List<SearchSuggestion> suggestions, MailboxContext profile) {
        super(context);
        // With no profile, own is null and equalsIgnoreCase(null) is false, so no suggestion is
        // left out.
        String own = profile == null ? null : profile.getProfile().getLogin();
        if (suggestions != null) {
            for (SearchSuggestion suggestion : suggestions) {
                if (!suggestion.getEmail().equalsIgnoreCase(own)) {
                    people.add(suggestion);
                }
            }
        }
    }

    @Override
    public void addSection(Section section) {
        // This replaces whatever people the section was built with.
        if (section.getAdapter() instanceof PeopleSuggestionsAdapter) {
            ((PeopleSuggestionsAdapter) section.getAdapter()).setPeople(people);
        }
        super.addSection(section);
    }
}
