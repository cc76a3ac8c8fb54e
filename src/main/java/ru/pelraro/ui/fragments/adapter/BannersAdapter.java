package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.pelraro.data.entities.AdvertisingBanner;

/**
 * Stand-in for the banner rows of the ad adapters: ads are not part of this build, so no
 * banner row is ever made; only the row types the mail view names are here.
 */
public final class BannersAdapter {

    private BannersAdapter() {
    }

    /**
     * Drops the banners of the list it served; without ads there are none.
     */
    public void destroy() {
    }

    public static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BannerHolder extends BaseHolder {

        public final View contentView;

        public BannerHolder(View itemView, View contentView) {
            super(itemView);
            this.contentView = contentView;
        }
    }

    /**
     * A click on a banner, with the banner clicked.
     */
    public static class BannerItem {

        private final AdvertisingBanner banner;

        public BannerItem(AdvertisingBanner banner) {
            this.banner = banner;
        }

        public AdvertisingBanner getBanner() {
            return banner;
        }
    }
}
