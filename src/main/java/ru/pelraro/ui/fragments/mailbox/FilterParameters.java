package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a filter being edited says: mails from these senders go to the folder, marked read if so
 * set. It travels in a dialog's arguments, so it is serializable.
 */
public class FilterParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> senders;
    private final long moveFolderId;
    private final boolean markRead;
    private Long[] applyToFolderIds;

    public FilterParameters(List<String> senders, long moveFolderId, boolean markRead) {
        this.senders = new ArrayList<>(senders);
        this.moveFolderId = moveFolderId;
        this.markRead = markRead;
    }

    /**
     * The folders whose mail the new filter is applied to at once; null for none.
     */
    public Long[] getApplyToFolderIds() {
        return applyToFolderIds;
    }

    public List<String> getSenders() {
        return senders;
    }

    public long getMoveFolderId() {
        return moveFolderId;
    }

    public boolean isMarkRead() {
        return markRead;
    }

    /**
     * Builds the parameters from a filter form.
     */
    public static class Builder {

        private List<String> emails = new ArrayList<>();
        private long folderId;
        private boolean markAsRead;
        private Long[] applyToFolderIds;

        public Builder setEmails(List<String> emails) {
            this.emails = emails;
            return this;
        }

        public Builder setFolderId(long folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder setMarkAsRead(boolean markAsRead) {
            this.markAsRead = markAsRead;
            return this;
        }

        public Builder setApplyToFolderIds(Long[] applyToFolderIds) {
            this.applyToFolderIds = applyToFolderIds;
            return this;
        }

        public FilterParameters build() {
            FilterParameters parameters = new FilterParameters(emails, folderId, markAsRead);
            parameters.applyToFolderIds = applyToFolderIds;
            return parameters;
        }
    }
}
