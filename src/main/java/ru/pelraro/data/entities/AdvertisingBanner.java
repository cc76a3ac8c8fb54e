package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One ad banner. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = AdvertisingBanner.TABLE_NAME)
public class AdvertisingBanner {

    public static final String TABLE_NAME = "advertising_banner";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public AdvertisingBanner() {
    }

    public long getId() {
        return id;
    }
}
