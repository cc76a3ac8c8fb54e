/*
 * Holds an app-wall banner's id, URL and title. All three are set once at construction and read
 * back unchanged, and none is checked, so any of them may be null.
 */
package ru.pelraro.ui.fragments.adapter;

/**
 * An app-wall banner row of the drawer.
 */
public class BannerItem {

    private final String bannerId;
    private final String bannerUrl;
    private final String title;

    public BannerItem(String bannerId, String bannerUrl, String title) {
        this.bannerId = bannerId;
        this.bannerUrl = bannerUrl;
        this.title = title;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getTitle() {
        return title;
    }
}
