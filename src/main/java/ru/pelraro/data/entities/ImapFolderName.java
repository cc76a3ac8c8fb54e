package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An IMAP folder name and the folder it maps to. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = ImapFolderName.TABLE_NAME)
public class ImapFolderName {

    public static final String TABLE_NAME = "imap_folder_name";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public ImapFolderName() {
    }

    public long getId() {
        return id;
    }
}
