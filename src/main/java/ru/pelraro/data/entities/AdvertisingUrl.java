package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tracking url of an ad. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = AdvertisingUrl.TABLE_NAME)
public class AdvertisingUrl {

    public static final String TABLE_NAME = "advertising_url";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public AdvertisingUrl() {
    }

    public long getId() {
        return id;
    }
}
