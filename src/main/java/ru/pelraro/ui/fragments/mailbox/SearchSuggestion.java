package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.ui.fragments.adapter.SuggestionsSectionAdapter;

/**
 * A person offered while typing a search: choosing one searches mails from that address.
 */
public class SearchSuggestion implements SuggestionsSectionAdapter.SuggestionSource.Suggestion {

    private final String name;
    private final String email;

    public SearchSuggestion(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * A person picked searches mails from the address.
     */
    @Override
    public String getSearchText() {
        return email;
    }

    @Override
    public String toString() {
        return name == null || name.isEmpty() ? email : name;
    }
}
