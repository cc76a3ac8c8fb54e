package ru.pelraro.ui.fragments.mailbox;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.AppwallBannerItem;

/**
 * A screen that shows the app-wall ads: it gets the loaded sections' banners.
 */
public interface AdsListener {

    void onAdsLoaded(List<AppwallBannerItem> sections);
}
