package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tracking url of an ad waiting to be called: its row id, the url and the action it is to report.
 */
@DatabaseTable(tableName = AdvertisingUrl.TABLE_NAME)
public class AdvertisingUrl {

    public static final String TABLE_NAME = "advertising_url";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "url")
    private String url;
    @DatabaseField(columnName = "action_type")
    private AdsStatistic.ActionType actionType;

    public AdvertisingUrl() {
    }

    public AdvertisingUrl(String url) {
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setActionType(AdsStatistic.ActionType actionType) {
        this.actionType = actionType;
    }
}
