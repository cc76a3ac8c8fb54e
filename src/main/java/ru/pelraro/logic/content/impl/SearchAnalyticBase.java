package ru.pelraro.logic.content.impl;

import ru.pelraro.data.entities.MailboxSearch;

/**
 * The parameters of the search events, read from a search: whether it found mails, the text's
 * scope (tab) and which filters it uses.
 */
public abstract class SearchAnalyticBase {

    protected abstract MailboxSearch getSearchQuery();

    protected boolean hasResult() {
        return getSearchQuery().getServerItemsCount() > 0 || getSearchQuery().getLoadedItemsCount() > 0;
    }

    /**
     * "from", "to" or "subject" for a search in that field, else "all".
     */
    protected String getTab() {
        MailboxSearch search = getSearchQuery();
        if (search.getFrom() != null) {
            return "from";
        }
        if (search.getTo() != null) {
            return "to";
        }
        return search.getSubject() != null ? "subject" : "all";
    }

    protected boolean getUnread() {
        return Boolean.TRUE.equals(getSearchQuery().getUnread());
    }

    protected boolean getAttach() {
        return Boolean.TRUE.equals(getSearchQuery().getWithAttachments());
    }

    protected boolean getDate() {
        return getSearchQuery().getBeginDate() != null || getSearchQuery().getEndDate() != null;
    }

    protected boolean getFolder() {
        return getSearchQuery().getMailBoxFolder() != null;
    }

    protected boolean getCategory() {
        return getSearchQuery().getTransactionCategory() != null;
    }
}
