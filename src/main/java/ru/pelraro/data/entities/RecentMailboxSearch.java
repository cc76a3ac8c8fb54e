package ru.pelraro.data.entities;

import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

/**
 * A search the user ran: its query and the search tab it ran in (the text tab unless said).
 */
public class RecentMailboxSearch {

    private final String query;
    private final SearchMailsFragment.SearchType searchType;

    public RecentMailboxSearch(String query) {
        this(query, SearchMailsFragment.SearchType.TEXT);
    }

    public RecentMailboxSearch(String query, SearchMailsFragment.SearchType searchType) {
        this.query = query;
        this.searchType = searchType;
    }

    public String getQuery() {
        return query;
    }

    public SearchMailsFragment.SearchType getSearchType() {
        return searchType;
    }

    @Override
    public String toString() {
        return query;
    }
}
