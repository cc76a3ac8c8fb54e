package ru.pelraro.logic.content;

/**
 * A request to open a password-protected folder: the folder and the password the user entered.
 */
public class FolderRequest {

    private final long folderId;
    private final String password;

    public FolderRequest(long folderId, String password) {
        this.folderId = folderId;
        this.password = password;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getPassword() {
        return password;
    }
}
