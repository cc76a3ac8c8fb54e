/*
 * Adapts a NativeAd to NativeAdSource. Text, rating, call-to-action label, and icon and image URLs
 * are read from the ad's banner on each call, and view registration is passed on to the ad.
 * Instances come only from wrap, since the constructor is private.
 */
package ru.pelraro.logic.content;

import android.view.View;

import com.my.target.nativeads.NativeAd;

import java.util.List;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.imageloader.ImageDownloader;

public class NativeAdWrapper implements NativeAdSource {

    private final NativeAd nativeAd;

    private NativeAdWrapper(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public String getImageUrl() {
        // The banner and its image are read again on every call; nothing is cached here.
        return nativeAd.getBanner().getImage().getUrl();
    }

    @Override
    public ImageDownloader getAvatarDownloader() {
        // The downloader does not depend on this ad: every wrapper returns the one from the
        // RB_SERVER_BIG provider type.
        return AdsProvider.Type.RB_SERVER_BIG.getAvatarDownloader();
    }

    @Override
    public CharSequence getDescription() {
        return nativeAd.getBanner().getDescription();
    }

    @Override
    public String getTitle() {
        return nativeAd.getBanner().getTitle();
    }

    @Override
    public double getRating() {
        return nativeAd.getBanner().getRating();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getBanner().getIcon().getUrl();
    }

    @Override
    public void registerView(View view, List<View> clickables) {
        nativeAd.registerView(view, clickables);
    }

    @Override
    public CharSequence getCtaTitle() {
        return nativeAd.getBanner().getCtaText();
    }

    public static NativeAdWrapper wrap(NativeAd nativeAd) {
        return new NativeAdWrapper(nativeAd);
    }
}
