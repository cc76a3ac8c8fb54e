/*
 * Contract for loading app-wall ad sections and for reporting banner clicks and shows back to the
 * ad of their section. Results come back through a SectionsCallback that a
 * DataManager.ResultHandler hands out.
 */
package ru.pelraro.logic.appwall;

import android.support.annotation.Nullable;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.fragments.adapter.AppwallBannerItem;

public interface AppwallManager {
    void refresh();
    void loadSections(DataManager.ResultHandler<SectionsCallback> sectionsCallback);
    void loadSection(int sectionId, DataManager.ResultHandler<SectionsCallback> sectionsCallback);
    void onBannerClick(int section, NativeAppwallBanner bannerItem);
    void onBannerShow(int section, NativeAppwallBanner bannerItem);

    /**
     * Receives the built banner items, and the list may be null.
     */
    interface SectionsCallback {
        void onSectionsLoaded(@Nullable List<AppwallBannerItem> items);
    }
}
