package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mail filter as the user set it up: mails from these senders go to the folder, read if asked,
 * and the rule is also applied to the mails already in the given folders.
 */
public class FilterParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> emails;
    private final long moveFolderId;
    private final boolean markAsRead;
    private final Long[] applyToFolderIds;

    private FilterParameters(Builder builder) {
        emails = builder.emails;
        moveFolderId = builder.folderId;
        markAsRead = builder.markAsRead;
        applyToFolderIds = builder.applyToFolderIds;
    }

    public List<String> getEmails() {
        return emails;
    }

    public long getMoveFolderId() {
        return moveFolderId;
    }

    public boolean isMarkAsRead() {
        return markAsRead;
    }

    public Long[] getApplyToFolderIds() {
        return applyToFolderIds;
    }

    public static class Builder {
        private List<String> emails = new ArrayList<>();
        private long folderId;
        private boolean markAsRead;
        private Long[] applyToFolderIds = new Long[0];

        public Builder setEmails(List<String> emails) {
            this.emails = new ArrayList<>(emails);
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

        public Builder setApplyToFolderIds(Long[] folderIds) {
            this.applyToFolderIds = folderIds;
            return this;
        }

        public FilterParameters build() {
            return new FilterParameters(this);
        }
    }
}
