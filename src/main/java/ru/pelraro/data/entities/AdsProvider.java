package ru.pelraro.data.entities;

import android.content.Context;

import com.j256.ormlite.field.DataType;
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
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
    private Type type;

    public AdsProvider() {
    }

    public long getId() {
        return id;
    }

    public AdvertisingBanner getBanner() {
        return banner;
    }

    public Type getType() {
        return type;
    }

    /**
     * The ad networks a banner's provider is served by; each makes the binder that shows its ad in
     * a mail.
     */
    public enum Type {
        GOOGLE_DFP(new BinderFactory() {
            @Override
            public ru.pelraro.ui.fragments.adapter.ContentAdapter createReadEmailBannerBinder(Context context, AdvertisingBanner banner) {
                return new ru.pelraro.ui.fragments.adapter.DfpBannerBinder(banner);
            }
        });

        private final BinderFactory binderFactory;

        Type(BinderFactory binderFactory) {
            this.binderFactory = binderFactory;
        }

        public BinderFactory getBinderFactory() {
            return binderFactory;
        }
    }

    public interface BinderFactory {
        ru.pelraro.ui.fragments.adapter.ContentAdapter createReadEmailBannerBinder(Context context, AdvertisingBanner banner);
    }
}
