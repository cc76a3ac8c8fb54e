package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.logic.content.ItemAction;

/**
 * Stand-in for the ad adapter of the mail view: ads are not part of this build, so no banner is
 * loaded; only the types the mail view's listeners name are here.
 */
public final class ReadEmailAdAdapter {

    private ReadEmailAdAdapter() {
    }

    public enum BannerType {
        DEFAULT_BANNER, BIG_GOOGLE_BANNER, BIG_FACEBOOK_BANNER, BIG_RB_BANNER
    }

    /**
     * The host of the ad block: where a loaded banner goes.
     */
    public interface Listener {

        ItemActionListener<BannersAdapter.BaseHolder, ItemAction> getActionListener();

        boolean isHostAdded();

        void onAdapterReady(AdBannerAdapter adapter);

        void onBannerLoaded(BannersAdapter.BannerHolder holder);

        void onBannerRemoved();

        void onBindBanner(BannerType type, BannersAdapter.BannerHolder holder);
    }
}
