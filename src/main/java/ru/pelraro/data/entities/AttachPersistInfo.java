package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file attached to a mail being written. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = AttachPersistInfo.TABLE_NAME)
public class AttachPersistInfo {

    public static final String TABLE_NAME = "attach_persist_info";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public AttachPersistInfo() {
    }

    public long getId() {
        return id;
    }
}
