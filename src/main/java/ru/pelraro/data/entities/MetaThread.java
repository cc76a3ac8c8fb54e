/*
 * Maps one row of the meta_thread table through ORMLite annotations: the account and folder it is
 * listed in, an unread flag, and the id and date of its latest mail. As a FolderEntity it sits in
 * folder lists beside other item kinds, and acceptVisitor lets callers branch on the kind without
 * instanceof checks.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.MailItemVisitor;

/**
 * A group of mails of one kind (a meta folder) shown as one item in a folder's list.
 */
@DatabaseTable(tableName = MetaThread.TABLE_NAME)
public class MetaThread implements FolderEntity<Long> {

    public static final String TABLE_NAME = "meta_thread";

    /**
     * Filled in by the database on insert; the full constructor leaves it at 0, so a new instance
     * has no usable id until its row is created.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    /**
     * Indexed, so filtering rows by account does not scan the whole table.
     */
    @DatabaseField(columnName = "account", index = true)
    private String account;
    @DatabaseField(columnName = "folder_id")
    private long folderId;
    @DatabaseField(columnName = "unread")
    private boolean unread;
    @DatabaseField(columnName = "last_message_id")
    private String lastMessageId;
    @DatabaseField(columnName = "last_message_date")
    private Date lastMessageDate;
    /**
     * Mails that arrived in the meta thread since the user last looked at it.
     */
    @DatabaseField(columnName = "new_emails_count")
    private int newEmailsCount;

    public MetaThread() {
    }

    public MetaThread(String account, long folderId, boolean unread, String lastMessageId, Date lastMessageDate,
                      int newEmailsCount) {
        this.account = account;
        this.folderId = folderId;
        this.unread = unread;
        this.lastMessageId = lastMessageId;
        this.lastMessageDate = lastMessageDate;
        this.newEmailsCount = newEmailsCount;
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * The Long is unboxed into a primitive field, so passing null throws a NullPointerException.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getFolderId() {
        return folderId;
    }

    public boolean isUnread() {
        return unread;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public int getNewEmailsCount() {
        return newEmailsCount;
    }

    /**
     * Calls the visitor's overload for MetaThread, chosen at compile time from the static type of
     * this.
     */
    @Override
    public <R> R acceptVisitor(MailItemVisitor<R> visitor) {
        return visitor.visit(this);
    }
}
