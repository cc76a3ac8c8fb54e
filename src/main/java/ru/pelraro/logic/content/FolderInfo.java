package ru.pelraro.logic.content;

/**
 * A login to a restricted folder: the folder id and the restriction (password) it was opened with.
 */
public class FolderInfo {

    private final long folderId;
    private final String accessRestriction;

    public FolderInfo(long folderId, String accessRestriction) {
        this.folderId = folderId;
        this.accessRestriction = accessRestriction;
    }

    public long getId() {
        return folderId;
    }

    public String getAccessRestriction() {
        return accessRestriction;
    }
}
