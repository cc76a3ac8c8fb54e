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

    public FilterParameters(List<String> senders, long moveFolderId, boolean markRead) {
        this.senders = new ArrayList<>(senders);
        this.moveFolderId = moveFolderId;
        this.markRead = markRead;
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
}
