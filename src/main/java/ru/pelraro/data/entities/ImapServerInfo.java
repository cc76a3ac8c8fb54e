package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The IMAP server of a provider. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = ImapServerInfo.TABLE_NAME)
public class ImapServerInfo {

    public static final String TABLE_NAME = "imap_server_info";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public ImapServerInfo() {
    }

    public long getId() {
        return id;
    }
}
