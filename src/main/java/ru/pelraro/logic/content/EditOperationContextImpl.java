package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * What an edit needs to know about the mail or thread it starts from: its folder (threads) and
 * whether it is a newsletter.
 */
public class EditOperationContextImpl implements Serializable {

    private static final long serialVersionUID = 1L;
    private final long folderId;
    private final boolean newsletter;

    public EditOperationContextImpl(boolean newsletter) {
        this(-1L, newsletter);
    }

    public EditOperationContextImpl(long folderId, boolean newsletter) {
        this.folderId = folderId;
        this.newsletter = newsletter;
    }

    public boolean isNewsletter() {
        return newsletter;
    }
}
