/*
 * Maps an ORMLite row for a parallax image of an advertising provider: its URL, pixel width and
 * height, and a foreign link to the provider. Equality and hashing depend only on the URL and the
 * two sizes, so rows with the same image data count as equal.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.logic.content.Mapper;

@DatabaseTable(tableName = AdsParallaxImage.TABLE_NAME)
public class AdsParallaxImage implements BaseColumns, Serializable,
        Identifier<Integer>, Mapper<AdsParallaxImage> {
    public static final String TABLE_NAME = "ads_parallax_image";
    public static final String COL_NAME_URL = "url";
    public static final String COL_NAME_WIDTH = "width";
    public static final String COL_NAME_HEIGHT = "height";
    public static final String COL_NAME_ADS_PROVIDER = "ads_provider";
    private static final long serialVersionUID = -4950367380944277816L;

    /**
     * The id is a primitive int, so setId unboxes its argument and throws NullPointerException
     * when given null.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = COL_NAME_URL)
    private String mUrl;

    @DatabaseField(columnName = COL_NAME_WIDTH)
    private int mWidth;

    @DatabaseField(columnName = COL_NAME_HEIGHT)
    private int mHeight;

    @DatabaseField(columnName = COL_NAME_ADS_PROVIDER, foreign = true, foreignAutoRefresh = true)
    private AdsProvider mAdsProvider;

    /**
     * Copies only the URL and the sizes, not the id or the provider.
     */
    @Override
    public void mapFrom(AdsParallaxImage from, AdsParallaxImage to) {
        to.mUrl = from.mUrl;
        to.mWidth = from.mWidth;
        to.mHeight = from.mHeight;
    }

    public void setUrl(@Nullable String url) {
        mUrl = url;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setAdsProvider(@NonNull AdsProvider adsProvider) {
        mAdsProvider = adsProvider;
    }

    public AdsProvider getAdsProvider() {
        return mAdsProvider;
    }

    @Override
    public Integer getId() {
        return mId;
    }

    @Override
    public void setId(Integer id) {
        mId = id;
    }

    /**
     * Ignores the id and provider. Objects.equals accepts a null URL on either side, and a null
     * matches only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdsParallaxImage that = (AdsParallaxImage) o;

        return mWidth == that.mWidth && mHeight == that.mHeight && Objects.equals(mUrl, that.mUrl);

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps equal objects giving
        // equal hashes.
        return Objects.hash(mUrl, mWidth, mHeight);
    }
}
