package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An operation on all mails of a sender in a folder of an account (mark them read, or remove
 * them), kept until it has been sent to the server.
 */
@DatabaseTable(tableName = PendingOperation.TABLE_NAME)
public class PendingOperation {

    public static final String TABLE_NAME = "pending_operation";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "account", index = true)
    private String account;
    @DatabaseField(columnName = "folder_id")
    private long folderId;
    @DatabaseField(columnName = "email")
    private String email;
    @DatabaseField(columnName = "mark_as_read")
    private boolean markAsRead;

    public PendingOperation() {
    }

    public PendingOperation(String account, long folderId, String email, boolean markAsRead) {
        this.account = account;
        this.folderId = folderId;
        this.email = email;
        this.markAsRead = markAsRead;
    }
}
