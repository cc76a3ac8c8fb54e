package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attachment removed from a forwarded mail. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = RemovedAttachedFileIndex.TABLE_NAME)
public class RemovedAttachedFileIndex {

    public static final String TABLE_NAME = "removed_attached_file_index";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public RemovedAttachedFileIndex() {
    }

    public long getId() {
        return id;
    }
}
