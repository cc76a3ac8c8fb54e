package ru.pelraro.data.entities;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemVisitor;

/**
 * How a thread shows in one folder: its messages there and the last of them.
 */
@DatabaseTable(tableName = MailThreadRepresentation.TABLE_NAME)
public class MailThreadRepresentation implements MailItem<Integer> {

    public static final String TABLE_NAME = "mail_thread_representation";
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content/account");

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    /**
     * The thread, stored as its server id (mail_thread.id).
     */
    @DatabaseField(columnName = "mail_thread", index = true, foreign = true, foreignColumnName = "id")
    private MailThread mailThread;
    @DatabaseField(columnName = "folder_id")
    private long folderId;
    @DatabaseField(columnName = "messages_count")
    private int messagesCount;
    @DatabaseField(columnName = "last_message_id")
    private String lastMessageId;
    /**
     * Whether any of the thread's messages in this folder is unread.
     */
    @DatabaseField(columnName = "unread")
    private boolean unread;
    /**
     * Whether any of the thread's messages in this folder is flagged.
     */
    @DatabaseField(columnName = "flagged")
    private boolean flagged;
    /**
     * When the thread's mail scheduled for later goes out; 0 when none is scheduled.
     */
    @DatabaseField(columnName = "send_date")
    private long sendDate;
    /**
     * Bits of the changes made here and not yet sent to the server.
     */
    @DatabaseField(columnName = "changes")
    private int localChangesBitmask;

    public MailThreadRepresentation() {
    }

    public MailThreadRepresentation(MailThread mailThread, long folderId) {
        this.mailThread = mailThread;
        this.folderId = folderId;
    }

    public static Uri getContentUri(String account) {
        return Uri.withAppendedPath(CONTENT_URI, account + "/thread_representation");
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public MailThread getMailThread() {
        return mailThread;
    }

    public String getMailThreadId() {
        return mailThread == null ? null : mailThread.getId();
    }

    @Override
    public long getFolderId() {
        return folderId;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    @Override
    public String getMailMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public long getSendDate() {
        return sendDate;
    }

    @Override
    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    @Override
    public <R> R acceptVisitor(MailItemVisitor<R> visitor) {
        return visitor.visit(this);
    }
}
