package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.AccessibilityException;

/**
 * The folder an action names is not among the mailbox's folders.
 */
public class FolderResolveException extends AccessibilityException {

    private static final long serialVersionUID = -3325802451312525071L;
    private final long folderId;

    public FolderResolveException(long folderId) {
        super("Cannot resolve folder " + folderId);
        this.folderId = folderId;
    }

    public long getFolderId() {
        return folderId;
    }
}
