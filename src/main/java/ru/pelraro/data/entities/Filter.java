/*
 * Maps a mail filter of an account to a row of filters_table through ORMLite. Through RawId it
 * keeps two ids: a row id the database assigns and the server's filter id, which is unique only
 * together with the account. The conditions live in a text column and, separately, in the from
 * list of FilterCondition objects. That list is not a column and must be saved and loaded apart
 * from the filter. getContentUri builds the per-account address of the filters.
 */
package ru.pelraro.data.entities;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail filter (rule) of an account: mails from the listed senders go to a folder, marked read
 * if so set. id is the server's filter id, generated id the row.
 */
@DatabaseTable(tableName = Filter.TABLE_NAME)
public class Filter implements RawId<Integer> {

    public static final String TABLE_NAME = "filters_table";
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content/account");

    /**
     * Null until the row is first created, when the database assigns it.
     */
    @DatabaseField(columnName = "generated_id", generatedId = true)
    private Integer generatedId;
    /**
     * Forms a unique pair with account: the same server id may appear under two accounts, but
     * inserting it twice for one account fails.
     */
    @DatabaseField(columnName = "_id", uniqueCombo = true)
    private int id;
    @DatabaseField(columnName = "account", uniqueCombo = true, index = true)
    private String accountName;
    @DatabaseField(columnName = "dest_folder")
    private long destFolder;
    @DatabaseField(columnName = "dest_folder_name")
    private String destFolderName;
    @DatabaseField(columnName = "mark_read")
    private boolean markRead;
    @DatabaseField(columnName = "enabled")
    private boolean enabled;
    @DatabaseField(columnName = "conditions")
    private String conditions;
    @DatabaseField(columnName = "order_index")
    private int orderIndex;
    /**
     * Has no DatabaseField, so ORMLite neither writes nor reads it; a filter read from the table
     * starts with an empty list.
     */
    private List<FilterCondition> from = new ArrayList<>();

    public Filter() {
    }

    public static Uri getContentUri(String accountName) {
        return Uri.withAppendedPath(CONTENT_URI, accountName + "/filters");
    }

    @Override
    public Integer getGeneratedId() {
        return generatedId;
    }

    @Override
    public void setGeneratedId(Integer generatedId) {
        this.generatedId = generatedId;
    }

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Unboxes into an int field, so passing null throws.
     */
    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public long getDestFolder() {
        return destFolder;
    }

    public void setDestFolder(long destFolder) {
        this.destFolder = destFolder;
    }

    public String getDestFolderName() {
        return destFolderName;
    }

    public void setDestFolderName(String destFolderName) {
        this.destFolderName = destFolderName;
    }

    /**
     * Returns the mark_read flag set by setMarkRead.
     */
    public boolean isRead() {
        return markRead;
    }

    public void setMarkRead(boolean markRead) {
        this.markRead = markRead;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    /**
     * The sender conditions, stored as rows of their own.
     */
    public List<FilterCondition> getFrom() {
        return from;
    }

    public void setFrom(List<FilterCondition> from) {
        this.from = from;
    }
}
