package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An ad provider of a banner: its row id and the banner it serves.
 */
@DatabaseTable(tableName = AdsProvider.TABLE_NAME)
public class AdsProvider {

    public static final String TABLE_NAME = "ads_provider";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    @DatabaseField(columnName = "banner", foreign = true, foreignAutoRefresh = true)
    private AdvertisingBanner banner;

    public AdsProvider() {
    }

    public long getId() {
        return id;
    }

    public AdvertisingBanner getBanner() {
        return banner;
    }
}
