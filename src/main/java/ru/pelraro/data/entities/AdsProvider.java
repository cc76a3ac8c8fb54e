package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An ad provider of a banner. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = AdsProvider.TABLE_NAME)
public class AdsProvider {

    public static final String TABLE_NAME = "ads_provider";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public AdsProvider() {
    }

    public long getId() {
        return id;
    }
}
