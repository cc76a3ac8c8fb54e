package ru.pelraro.data.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.List;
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
    @DatabaseField(columnName = "content", foreign = true)
    private BannersContent content;
    /**
     * The providers that can show the banner, tried in order.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AdsProvider> providers;
    private transient int currentProvider = -1;

    public AdvertisingBanner() {
    }

    public long getId() {
        return id;
    }

    public void setCloseTimestamp(long closeTimestamp) {
        this.closeTimestamp = closeTimestamp;
    }

    /**
     * Goes on to the next provider of the banner; false when there is none left.
     */
    public boolean moveToNext() {
        currentProvider++;
        return providers != null && currentProvider < providers.size();
    }

    /**
     * The provider moveToNext went to.
     */
    public AdsProvider getCurrentProvider() {
        List<AdsProvider> list = new ArrayList<>(providers);
        return list.get(currentProvider);
    }
}
