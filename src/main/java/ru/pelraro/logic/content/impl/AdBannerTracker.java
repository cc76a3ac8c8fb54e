/*
 * Records user interactions with the ad banners of one location as statistics actions, each sent
 * for the same inherited adIds. Every action method returns this, so calls can be chained. The
 * click and deeplink actions run the scroll action first, so each of them sends a shown-on-scroll
 * statistic before its own type.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.AdsAction;
import ru.pelraro.logic.content.BaseEditor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class AdBannerTracker extends LocationAdsCommand {
    public BaseEditor showOnLoad() {
        return clickAction();
    }

    public BaseEditor showDeeplinkAction() {
        return deeplinkAction();
    }

    public BaseEditor showScrollAction() {
        return scrollAction();
    }

    public BaseEditor closeBannerAction() {
        return closeAction();
    }

    public AdBannerTracker(Context context, CommonDataManager dataManager, AdLocation.Type location, ExecutorService executorService, CommandContext commandContext) {
        super(context, dataManager, location, executorService, commandContext);
    }

    @Override
    public LocationAdsCommand clickAction() {
        // Runs first so that one click yields two statistics, SHOWNONSCROLL and then CLICK.
        scrollAction();
        sendAction(new AdsAction.Statistic(adIds, AdsStatistic.ActionType.CLICK));
        return this;
    }

    @Override
    public LocationAdsCommand deeplinkAction() {
        // Same ordering as a click: SHOWNONSCROLL is sent before ONDEEPLINKCLICK.
        scrollAction();
        sendAction(new AdsAction.Statistic(adIds, AdsStatistic.ActionType.ONDEEPLINKCLICK));
        return this;
    }

    @Override
    public LocationAdsCommand scrollAction() {
        sendAction(new AdsAction.Statistic(adIds, AdsStatistic.ActionType.SHOWNONSCROLL));
        return this;
    }

    @Override
    public LocationAdsCommand closeAction() {
        // Each banner reads the clock on its own, so stamps across banners can differ slightly;
        // every banner is stamped and reported before the single CLOSEDBYUSER statistic for all
        // adIds.
        for (AdvertisingBanner banner : collectBanners()) {
            banner.setCloseTimestamp(System.currentTimeMillis());
            getDataManager().reportBannerShown(banner, getCallbackOrDefault());
        }
        sendAction(new AdsAction.Statistic(adIds, AdsStatistic.ActionType.CLOSEDBYUSER));
        return this;
    }
}
