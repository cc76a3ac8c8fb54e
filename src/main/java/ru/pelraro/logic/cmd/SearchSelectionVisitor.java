package ru.pelraro.logic.cmd;

import android.text.TextUtils;

import ru.pelraro.data.cache.CacheSelection;
import ru.pelraro.data.cache.MailFields;
import ru.pelraro.data.entities.MailboxSearch;

/**
 * Turns a search of an account into a selection of its stored mails: the text in the subject and
 * its sender, recipient and the filters the stored mails keep (folder, unread, flagged, category). An empty search gives
 * only the account's condition.
 */
public class SearchSelectionVisitor implements MailboxSearch.Visitor {

    private final CacheSelection.Builder selectionBuilder = new CacheSelection.Builder();

    public SearchSelectionVisitor(String login) {
        selectionBuilder.equal(MailFields.ACCOUNT, login);
    }

    @Override
    public void visit(MailboxSearch search) {
        if (!TextUtils.isEmpty(search.getSearchText())) {
            selectionBuilder.like(MailFields.SUBJECT, search.getSearchText());
        }
        if (!TextUtils.isEmpty(search.getFrom())) {
            selectionBuilder.like(MailFields.FROM, search.getFrom());
        }
        if (!TextUtils.isEmpty(search.getTo())) {
            selectionBuilder.like(MailFields.TO, search.getTo());
        }
        if (!TextUtils.isEmpty(search.getSubject())) {
            selectionBuilder.like(MailFields.SUBJECT, search.getSubject());
        }
        if (search.getMailBoxFolder() != null) {
            selectionBuilder.equal(MailFields.FOLDER_ID, search.getMailBoxFolder().getId());
        }
        if (search.getUnread() != null) {
            selectionBuilder.equal(MailFields.UNREAD, search.getUnread());
        }
        if (search.getFlagged() != null) {
            selectionBuilder.equal(MailFields.FLAGGED, search.getFlagged());
        }
        if (search.getTransactionCategory() != null) {
            selectionBuilder.equal(MailFields.TRANSACTION_CATEGORY, search.getTransactionCategory());
        }
    }

    public CacheSelection.Builder getSelectionBuilder() {
        return selectionBuilder;
    }
}
