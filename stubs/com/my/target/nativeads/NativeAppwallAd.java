/*
 * Imitates the myTarget app-wall ad with nothing to load: load reports no ad through the listener
 * at once, and the banner list stays empty.
 */
package com.my.target.nativeads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.my.target.common.CustomParams;
import com.my.target.nativeads.banners.NativeAppwallBanner;

/**
 * Stands in for the myTarget app-wall ad of the maker's ad SDK, which this build does not have:
 * a load finds no ad, so the app wall stays empty.
 */
public class NativeAppwallAd {

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private final List<NativeAppwallBanner> banners = new ArrayList<>();
    private AppwallAdListener listener;
    private long cachePeriod;

    public NativeAppwallAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setCachePeriod(long cachePeriod) {
        this.cachePeriod = cachePeriod;
    }

    public void setListener(AppwallAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onNoAd("no ad in this build (slot " + slotId + ")", this);
        }
    }

    public List<NativeAppwallBanner> getBanners() {
        return banners;
    }

    public void handleBannerClick(NativeAppwallBanner banner) {
    }

    public void handleBannerShow(NativeAppwallBanner banner) {
    }

    public interface AppwallAdListener {
        void onLoad(NativeAppwallAd ad);

        void onNoAd(String reason, NativeAppwallAd ad);

        void onClick(NativeAppwallBanner banner, NativeAppwallAd ad);

        void onDismiss(NativeAppwallAd ad);

        void onDisplay(NativeAppwallAd ad);
    }
}
