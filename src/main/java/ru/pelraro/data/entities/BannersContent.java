package ru.pelraro.data.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Collection;
import java.util.Collections;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * The ad banners of a place in the app, and what they are for: a sender and a mail category (null
 * for any), a pattern the sender must match, the filter of the place they are shown in and the
 * size of mail list they are made for (null for any), and the settings of how they show.
 */
@DatabaseTable(tableName = BannersContent.TABLE_NAME)
public class BannersContent implements AdvertisingContent<BannersContent> {

    public static final String TABLE_NAME = "banners_content";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "location_type", dataType = DataType.ENUM_STRING)
    private AdLocation.Type locationType;
    @DatabaseField(columnName = "sender")
    private String sender;
    @DatabaseField(columnName = "category", dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory category;
    @DatabaseField(columnName = "sender_regex")
    private String senderRegex;
    @DatabaseField(columnName = "location_filter")
    private String locationFilter;
    @DatabaseField(columnName = "mail_list_size", dataType = DataType.ENUM_STRING)
    private Advertising.MailListSize mailListSize;
    @DatabaseField(columnName = "settings", foreign = true, foreignAutoRefresh = true)
    private AdvertisingSettingsImpl settings;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AdvertisingBanner> banners;

    public BannersContent() {
    }

    public long getId() {
        return id;
    }

    public String getSenderRegex() {
        return senderRegex;
    }

    public String getLocationFilter() {
        return locationFilter;
    }

    public Advertising.MailListSize getMailListSize() {
        return mailListSize;
    }

    public AdvertisingSettingsImpl getSettings() {
        return settings;
    }

    @Override
    public Advertising.Type getType() {
        return Advertising.Type.BANNERS;
    }

    /**
     * Where the banners stand.
     */
    public AdLocation getLocation() {
        return AdLocation.withType(locationType);
    }

    public Collection<AdvertisingBanner> getBanners() {
        return banners == null ? Collections.<AdvertisingBanner>emptyList() : banners;
    }
}
