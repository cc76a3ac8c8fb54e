/*
 * Maps one advertising card to the ads_card table through ORMLite. Each row holds tracking and
 * deep links, a numeric card id, a link to its image row, a link to its provider, and an eagerly
 * loaded collection of statistics rows. getBanner takes the banner from the linked provider. Cards
 * sort by card id, while equality uses the stored fields and leaves out the provider.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.logic.content.AdvertisingContent2;
import ru.pelraro.logic.content.Mapper;

@DatabaseTable(tableName = AdsCard.TABLE_NAME)
public class AdsCard implements BaseColumns, Serializable, Comparable<AdsCard>,
        Identifier<Long>, Mapper<AdsCard>, AdvertisingContent2 {
    public static final String TABLE_NAME = "ads_card";

    public static final String COL_NAME_TRACK_LINK = "tracking_link";
    public static final String COL_NAME_DEEP_LINK = "deep_link";
    public static final String COL_NAME_CARD_ID = "card_id";
    public static final String COL_NAME_STATISTIC_COLLECTION = "statistic";
    public static final String COL_NAME_CARD_IMAGES = "card_images";
    public static final String COL_NAME_ADVERTISING_PROVIDER_ID = "provider_id";

    private static final long serialVersionUID = 6109490110057570492L;

    /**
     * With generatedId, the database assigns the key on insert, so a card that has not been saved
     * reads 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    /**
     * foreignAutoRefresh makes ORMLite load the whole provider row whenever the card is read, not
     * just its key.
     */
    @DatabaseField(columnName = COL_NAME_ADVERTISING_PROVIDER_ID, foreign = true, foreignAutoRefresh = true)
    private AdsProvider mAdsProvider;

    @DatabaseField(columnName = COL_NAME_TRACK_LINK)
    private String mTrackLink;

    @DatabaseField(columnName = COL_NAME_DEEP_LINK)
    private String mDeepLink;

    @DatabaseField(columnName = COL_NAME_CARD_ID)
    private int mCardId;

    /**
     * eager = true loads every statistics row together with the card. The empty-list start means a
     * new, unsaved card still returns a non-null collection.
     */
    @ForeignCollectionField(columnName = COL_NAME_STATISTIC_COLLECTION, eager = true)
    private Collection<AdsStatistic> mStatistics = new ArrayList<AdsStatistic>();

    @DatabaseField(columnName = COL_NAME_CARD_IMAGES, foreign = true, foreignAutoRefresh = true)
    private AdsCardImage mCardImage;

    public AdsProvider getAdsProvider() {
        return mAdsProvider;
    }

    public void setAdsProvider(@NonNull AdsProvider adsProvider) {
        mAdsProvider = adsProvider;
    }

    public String getTrackLink() {
        return mTrackLink;
    }

    public void setTrackLink(String trackLink) {
        mTrackLink = trackLink;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    public int getCardId() {
        return mCardId;
    }

    public void setCardId(int cardId) {
        mCardId = cardId;
    }

    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> statistics) {
        mStatistics = statistics;
    }

    public AdsCardImage getCardImages() {
        return mCardImage;
    }

    public void setCardImages(AdsCardImage cardImages) {
        mCardImage = cardImages;
    }

    /**
     * This dereferences the provider directly, so calling it before setAdsProvider throws
     * NullPointerException.
     */
    @Override
    public AdvertisingBanner getBanner() {
        return getAdsProvider().getBanner();
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    /**
     * Copies the id, links, card id, image reference and statistics reference, but not
     * mAdsProvider. The two cards end up sharing one statistics collection object.
     */
    @Override
    public void mapFrom(AdsCard from, AdsCard to) {
        to._id = from._id;
        to.mTrackLink = from.mTrackLink;
        to.mDeepLink = from.mDeepLink;
        to.mCardId = from.mCardId;
        to.mStatistics = from.mStatistics;
        to.mCardImage = from.mCardImage;
    }

    /**
     * Orders by mCardId only, so two cards with the same card id compare as 0 even when equals
     * returns false. The explicit comparisons avoid the overflow that subtracting ids could cause.
     */
    @Override
    public int compareTo(@NonNull AdsCard another) {
        return mCardId == another.mCardId ? 0 : mCardId < another.mCardId ? -1 : 1;
    }

    /**
     * Leaves out the provider but includes the generated id, so an unsaved card (id 0) never
     * equals its saved copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdsCard adsCard = (AdsCard) o;

        if (_id != adsCard._id) return false;
        if (mCardId != adsCard.mCardId) return false;
        if (mTrackLink != null ? !mTrackLink.equals(adsCard.mTrackLink) : adsCard.mTrackLink != null)
            return false;
        if (mDeepLink != null ? !mDeepLink.equals(adsCard.mDeepLink) : adsCard.mDeepLink != null)
            return false;
        if (mStatistics != null ? !mStatistics.equals(adsCard.mStatistics) : adsCard.mStatistics != null)
            return false;
        return mCardImage != null ? mCardImage.equals(adsCard.mCardImage) : adsCard.mCardImage == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, then combines the
        // same fields that equals compares.
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + (mTrackLink != null ? mTrackLink.hashCode() : 0);
        result = 31 * result + (mDeepLink != null ? mDeepLink.hashCode() : 0);
        result = 31 * result + mCardId;
        result = 31 * result + (mStatistics != null ? mStatistics.hashCode() : 0);
        result = 31 * result + (mCardImage != null ? mCardImage.hashCode() : 0);
        return result;
    }
}
