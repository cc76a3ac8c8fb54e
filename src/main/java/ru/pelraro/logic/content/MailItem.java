package ru.pelraro.logic.content;

/**
 * A folder entity the user reads: a mail or a thread.
 */
public interface MailItem<ID> extends FolderEntity<ID> {

    boolean isUnread();

    /**
     * The server id of the mail, or of the thread's last mail in the folder.
     */
    String getMailMessageId();

    boolean isFlagged();

    /**
     * When a mail scheduled for later goes out (0 for a mail not scheduled).
     */
    long getSendDate();
}
