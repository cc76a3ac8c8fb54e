package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A login session of an account. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = Session.TABLE_NAME)
public class Session {

    public static final String TABLE_NAME = "session";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public Session() {
    }

    public long getId() {
        return id;
    }
}
