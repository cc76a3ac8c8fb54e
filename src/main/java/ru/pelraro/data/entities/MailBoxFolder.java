package ru.pelraro.data.entities;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.FolderBase;

/**
 * A folder of an account. The server's folder id is unique only within the account.
 */
@DatabaseTable(tableName = MailBoxFolder.TABLE_NAME)
public class MailBoxFolder extends FolderBase implements Identifier<Long>, Serializable {

    public static final String TABLE_NAME = "folder";
    public static final String COL_NAME_ID = "_id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content/account");

    @DatabaseField(columnName = "row_id", generatedId = true)
    private int generatedId;
    @DatabaseField(columnName = COL_NAME_ID, uniqueCombo = true)
    private long id;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, index = true)
    private String accountName;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "messages_count")
    private int messagesCount;
    @DatabaseField(columnName = "unread_count")
    private int unreadMessagesCount;
    @DatabaseField(columnName = "last_message_id")
    private String lastMessageId;
    @DatabaseField(columnName = "messages_last_modified")
    private long messagesLastModified;
    @DatabaseField(columnName = "server_last_modified")
    private long serverLastModified;
    @DatabaseField(columnName = "sort_index")
    private int index;
    @DatabaseField(columnName = "access_type")
    private int accessType;

    public MailBoxFolder() {
    }

    public MailBoxFolder(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The folder's name in analytics events: the system folder it is, or "Custom".
     */
    public static String getStatisticName(Long folderId) {
        long id = folderId == null ? -100L : folderId;
        if (isIncoming(id)) {
            return "Inbox";
        } else if (isSpam(id)) {
            return "Spam";
        } else if (isTrash(id)) {
            return "Trash";
        } else if (isSent(id)) {
            return "Sent";
        } else if (isDraft(id)) {
            return "Drafts";
        } else if (isOutbox(id)) {
            return "Outbox";
        } else if (isSocials(id)) {
            return "Social";
        } else if (isDiscounts(id)) {
            return "Discounts";
        } else if (isMailings(id)) {
            return "Mailings";
        } else if (isAllMail(id)) {
            return "AllMail";
        }
        return "Custom";
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public long getServerLastModified() {
        return serverLastModified;
    }

    public void setServerLastModified(long serverLastModified) {
        this.serverLastModified = serverLastModified;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isAccessRestricted() {
        return accessType != 0;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    @Override
    public String toString() {
        return "MailBoxFolder{id=" + id + ", account=" + accountName + ", name=" + name + "}";
    }
}
