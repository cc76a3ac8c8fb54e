package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A mail domain served by an IMAP provider. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = ImapDomainMatchInfo.TABLE_NAME)
public class ImapDomainMatchInfo {

    public static final String TABLE_NAME = "imap_domain_match_info";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public ImapDomainMatchInfo() {
    }

    public long getId() {
        return id;
    }
}
