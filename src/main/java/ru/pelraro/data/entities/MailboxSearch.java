package ru.pelraro.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * A search in a mailbox: text (anywhere, or in the sender, the recipients or the subject) and
 * filters. A filter left null does not restrict the search. It is kept in bundles and used as the
 * key of the search results, so it is Serializable (and Parcelable, as its serialized form) and
 * compared by value.
 */
public class MailboxSearch implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public static final Creator<MailboxSearch> CREATOR = new Creator<MailboxSearch>() {
        @Override
        public MailboxSearch createFromParcel(Parcel in) {
            return (MailboxSearch) in.readSerializable();
        }

        @Override
        public MailboxSearch[] newArray(int size) {
            return new MailboxSearch[size];
        }
    };

    private String searchText = "";
    private String from;
    private String to;
    private String subject;
    private Boolean unread;
    private Boolean flagged;
    private Boolean withAttachments;
    private MailBoxFolder folder;
    private SearchDate beginDate;
    private SearchDate endDate;
    private MailItemTransactionCategory transactionCategory;
    // What the loads found so far; not part of the search's identity.
    private int serverItemsCount;
    private int loadedItemsCount;
    private boolean initialized;

    public static MailboxSearch createSearchForText(String text) {
        return new Builder().setSearchText(text).build();
    }

    public static MailboxSearch createSearchForFrom(String from) {
        return new Builder().setFrom(from).build();
    }

    /**
     * A copy of the date, or null for null.
     */
    public static Date copyDate(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    public String getSearchText() {
        return searchText;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public Boolean getUnread() {
        return unread;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public Boolean getWithAttachments() {
        return withAttachments;
    }

    public MailBoxFolder getMailBoxFolder() {
        return folder;
    }

    public SearchDate getBeginDate() {
        return beginDate;
    }

    public SearchDate getEndDate() {
        return endDate;
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return transactionCategory;
    }

    public int getServerItemsCount() {
        return serverItemsCount;
    }

    /**
     * The number of mails the server found; once set, the search is initialized.
     */
    public void setServerItemsCount(int serverItemsCount) {
        this.serverItemsCount = serverItemsCount;
        initialized = true;
    }

    public int getLoadedItemsCount() {
        return loadedItemsCount;
    }

    public void setLoadedItemsCount(int loadedItemsCount) {
        this.loadedItemsCount = loadedItemsCount;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public <V extends Visitor> V acceptVisitor(V visitor) {
        visitor.visit(this);
        return visitor;
    }

    /**
     * Reads a search's text and filters, e.g. to turn them into a selection of stored mails.
     */
    public interface Visitor {
        void visit(MailboxSearch search);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailboxSearch)) {
            return false;
        }
        return toKey().equals(((MailboxSearch) o).toKey());
    }

    @Override
    public int hashCode() {
        return toKey().hashCode();
    }

    private String toKey() {
        Long folderId = folder == null ? null : folder.getId();
        return searchText + '\u0000' + from + '\u0000' + to + '\u0000' + subject + '\u0000' + unread + '\u0000'
                + flagged + '\u0000' + withAttachments + '\u0000' + folderId + '\u0000' + beginDate + '\u0000'
                + endDate + '\u0000' + transactionCategory;
    }

    /**
     * A bound of the searched dates.
     */
    public static class SearchDate implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long time;

        SearchDate(Date date) {
            time = date.getTime();
        }

        public Date getDate() {
            return new Date(time);
        }

        @Override
        public String toString() {
            return String.valueOf(time);
        }
    }

    public static class Builder {

        private final MailboxSearch search = new MailboxSearch();

        public Builder setSearchText(String searchText) {
            search.searchText = searchText;
            return this;
        }

        public Builder setFrom(String from) {
            search.from = from;
            return this;
        }

        public Builder setTo(String to) {
            search.to = to;
            return this;
        }

        public Builder setSubject(String subject) {
            search.subject = subject;
            return this;
        }

        public Builder setUnread(boolean unread) {
            search.unread = unread;
            return this;
        }

        public Builder setFlagged(boolean flagged) {
            search.flagged = flagged;
            return this;
        }

        public Builder setWithAttachments() {
            search.withAttachments = true;
            return this;
        }

        public Builder setFolder(MailBoxFolder folder) {
            search.folder = folder;
            return this;
        }

        public Builder setBeginDate(Date date) {
            search.beginDate = date == null ? null : new SearchDate(date);
            return this;
        }

        public Builder setEndDate(Date date) {
            search.endDate = date == null ? null : new SearchDate(date);
            return this;
        }

        public Builder setTransactionCategory(MailItemTransactionCategory category) {
            search.transactionCategory = category;
            return this;
        }

        public MailboxSearch build() {
            return search;
        }
    }
}
