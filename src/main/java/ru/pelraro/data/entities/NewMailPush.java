package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A new-mail push kept until it is shown. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = NewMailPush.TABLE_NAME)
public class NewMailPush {

    public static final String TABLE_NAME = "new_mail_push";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public NewMailPush() {
    }

    public long getId() {
        return id;
    }
}
