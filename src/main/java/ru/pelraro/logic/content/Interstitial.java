package ru.pelraro.logic.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A full-screen ad. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = Interstitial.TABLE_NAME)
public class Interstitial {

    public static final String TABLE_NAME = "interstitial";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public Interstitial() {
    }

    public long getId() {
        return id;
    }
}
