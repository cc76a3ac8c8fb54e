package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The ad parameters of the app, stored with the time they were last refreshed from the server
 * (ads reload them once they are older than an hour).
 */
@DatabaseTable(tableName = AdvertisingParameters.TABLE_NAME)
public class AdvertisingParameters {

    public static final String TABLE_NAME = "advertising_parameters";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "last_refresh")
    private long lastRefresh;

    public AdvertisingParameters() {
    }

    public long getLastRefresh() {
        return lastRefresh;
    }
}
