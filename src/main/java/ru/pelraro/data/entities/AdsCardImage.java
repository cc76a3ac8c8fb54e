/*
 * Maps one ORMLite row that holds three image size strings for an advertising card, plus a foreign
 * link back to that card. Equality and hashing cover the id and the three strings, but not the
 * card.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.Mapper;

@DatabaseTable(tableName = AdsCardImage.TABLE_NAME)
public class AdsCardImage implements BaseColumns, Serializable,
        Identifier<Long>, Mapper<AdsCardImage> {
    public static final String TABLE_NAME = "ads_card_image";

    public static final String COL_NAME_IMAGE_SMALL_SIZE = "image_small_size";
    public static final String COL_NAME_IMAGE_MEDIUM_SIZE = "image_medium_size";
    public static final String COL_NAME_IMAGE_LARGE_SIZE = "image_large_size";
    public static final String COL_NAME_ADS_CARD = "ads_card";
    private static final long serialVersionUID = 2526954071547947828L;

    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    /**
     * foreignAutoRefresh loads the owning card whenever this image is read.
     */
    @DatabaseField(columnName = COL_NAME_ADS_CARD, foreign = true, foreignAutoRefresh = true)
    private AdsCard mAdsCard;

    @DatabaseField(columnName = COL_NAME_IMAGE_SMALL_SIZE)
    private String mImageSmallSize;

    @DatabaseField(columnName = COL_NAME_IMAGE_MEDIUM_SIZE)
    private String mImageMediumSize;

    @DatabaseField(columnName = COL_NAME_IMAGE_LARGE_SIZE)
    private String mImageLargeSize;

    public AdsCard getAdsCard() {
        return mAdsCard;
    }

    public void setAdsCard(@NonNull AdsCard adsCard) {
        mAdsCard = adsCard;
    }

    public String getImageSmallSize() {
        return mImageSmallSize;
    }

    public void setImageSmallSize(String imageSmallSize) {
        mImageSmallSize = imageSmallSize;
    }

    public String getImageMediumSize() {
        return mImageMediumSize;
    }

    public void setImageMediumSize(String imageMediumSize) {
        mImageMediumSize = imageMediumSize;
    }

    public String getImageLargeSize() {
        return mImageLargeSize;
    }

    public void setImageLargeSize(String imageLargeSize) {
        mImageLargeSize = imageLargeSize;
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
     * Copies the id and the three size strings, but leaves mAdsCard untouched on the target.
     */
    @Override
    public void mapFrom(AdsCardImage from, AdsCardImage to) {
        to._id = from._id;
        to.mImageSmallSize = from.mImageSmallSize;
        to.mImageMediumSize = from.mImageMediumSize;
        to.mImageLargeSize = from.mImageLargeSize;
    }

    /**
     * mAdsCard is not compared. Since AdsCard.equals compares its image, leaving the card out here
     * keeps the two equals methods from calling each other in a loop.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdsCardImage that = (AdsCardImage) o;

        if (_id != that._id) return false;
        if (mImageSmallSize != null ? !mImageSmallSize.equals(that.mImageSmallSize) : that.mImageSmallSize != null)
            return false;
        if (mImageMediumSize != null ? !mImageMediumSize.equals(that.mImageMediumSize) : that.mImageMediumSize != null)
            return false;
        return mImageLargeSize != null ? mImageLargeSize.equals(that.mImageLargeSize) : that.mImageLargeSize == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int with a shift and XOR, then mixes in the three strings in
        // the same order equals checks them.
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + (mImageSmallSize != null ? mImageSmallSize.hashCode() : 0);
        result = 31 * result + (mImageMediumSize != null ? mImageMediumSize.hashCode() : 0);
        result = 31 * result + (mImageLargeSize != null ? mImageLargeSize.hashCode() : 0);
        return result;
    }
}
