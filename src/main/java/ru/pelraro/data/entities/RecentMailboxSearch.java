package ru.pelraro.data.entities;

import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A search the user ran, kept to be offered again.
 */
@DatabaseTable(tableName = RecentMailboxSearch.TABLE_NAME)
public class RecentMailboxSearch {

    public static final String TABLE_NAME = "recent_search";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "query", unique = true)
    private String query;
    @DatabaseField(columnName = "search_type")
    private String searchType;

    RecentMailboxSearch() {
    }

    public RecentMailboxSearch(String query) {
        this.query = query;
    }

    /**
     * The search as the search screen's tab it was made in reads it: the tab and its text.
     */
    public RecentMailboxSearch(MailboxSearch search) {
        SearchMailsFragment.SearchType type = search.getFrom() != null ? SearchMailsFragment.SearchType.FROM
                : search.getTo() != null ? SearchMailsFragment.SearchType.TO
                : search.getSubject() != null ? SearchMailsFragment.SearchType.SUBJECT
                : SearchMailsFragment.SearchType.TEXT;
        this.searchType = type.name();
        this.query = type == SearchMailsFragment.SearchType.FROM ? search.getFrom()
                : type == SearchMailsFragment.SearchType.TO ? search.getTo()
                : type == SearchMailsFragment.SearchType.SUBJECT ? search.getSubject()
                : search.getSearchText();
    }

    /**
     * The tab the search was made in; the text tab for a search kept without one.
     */
    public SearchMailsFragment.SearchType getSearchType() {
        return searchType == null ? SearchMailsFragment.SearchType.TEXT : SearchMailsFragment.SearchType.valueOf(searchType);
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return query;
    }
}
