package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An IMAP mail provider. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = ImapPersistProviderInfo.TABLE_NAME)
public class ImapPersistProviderInfo {

    public static final String TABLE_NAME = "imap_provider_info";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public ImapPersistProviderInfo() {
    }

    public long getId() {
        return id;
    }
}
