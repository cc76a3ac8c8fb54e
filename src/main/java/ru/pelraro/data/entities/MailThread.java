package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.MailItemVisitor;

/**
 * A conversation of an account. id is the server's thread id, which representations refer to.
 */
@DatabaseTable(tableName = MailThread.TABLE_NAME)
public class MailThread implements FolderEntity<String> {

    public static final String TABLE_NAME = "mail_thread";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;
    @DatabaseField(columnName = "id", uniqueCombo = true)
    private String id;
    @DatabaseField(columnName = "account", uniqueCombo = true, index = true)
    private String account;
    @DatabaseField(columnName = "messages_count")
    private int actualMessagesCount;

    public MailThread() {
    }

    public MailThread(String id, String account) {
        this.id = id;
        this.account = account;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public int getActualMessagesCount() {
        return actualMessagesCount;
    }

    public void setActualMessagesCount(int count) {
        actualMessagesCount = count;
    }

    /**
     * A thread lies in every folder where one of its representations is; as an item of its own it
     * belongs to none.
     */
    @Override
    public long getFolderId() {
        return -1;
    }

    @Override
    public <R> R acceptVisitor(MailItemVisitor<R> visitor) {
        return visitor.visit(this);
    }
}
