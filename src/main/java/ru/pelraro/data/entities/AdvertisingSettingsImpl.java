package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The ad settings sent by the server. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = AdvertisingSettingsImpl.TABLE_NAME)
public class AdvertisingSettingsImpl {

    public static final String TABLE_NAME = "advertising_settings";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public AdvertisingSettingsImpl() {
    }

    public long getId() {
        return id;
    }
}
