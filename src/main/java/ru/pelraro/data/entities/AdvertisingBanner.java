package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One ad banner: its row id and when the user closed it (0 while not closed).
 */
@DatabaseTable(tableName = AdvertisingBanner.TABLE_NAME)
public class AdvertisingBanner {

    public static final String TABLE_NAME = "advertising_banner";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "close_timestamp")
    private long closeTimestamp;

    public AdvertisingBanner() {
    }

    public long getId() {
        return id;
    }

    public void setCloseTimestamp(long closeTimestamp) {
        this.closeTimestamp = closeTimestamp;
    }
}
