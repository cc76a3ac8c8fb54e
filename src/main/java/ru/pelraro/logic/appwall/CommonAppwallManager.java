/*
 * Builds app-wall sections from the app-wall settings in the current configuration and hands them
 * to the data manager to resolve into banner items. Each section gets its own ad, tagged with the
 * account names and any install campaign id. Every public load first rebuilds the sections, so
 * each call works with fresh ad objects. Banner clicks and shows go to the ad of the section with
 * the given slot id. The sections map is the state that all these paths share.
 */
package ru.pelraro.logic.appwall;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.target.common.CustomParams;
import com.my.target.nativeads.NativeAppwallAd;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.AppwallBannerItem;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.utils.Locator;

public class CommonAppwallManager implements AppwallManager {
    private final Context context;
    private final CommonDataManager dataManager;

    /**
     * Keyed by slot id in insertion order. Entries are replaced but never removed, so a slot
     * dropped from the configuration keeps its last section.
     */
    private final Map<Integer, AppwallSection> sections = new LinkedHashMap<>();

    public CommonAppwallManager(Context context) {
        this.context = context.getApplicationContext();
        this.dataManager = CommonDataManager.from(context);
    }

    private List<Configuration.DialogSettings> loadConfigs() {
        Configuration configuration = ConfigurationRepository.from(context).getConfiguration();
        return configuration.getAppwallSettings();
    }

    /**
     * Each call makes new ads with a one-hour cache period. Putting an existing slot id again
     * replaces the section but keeps its first position in the map.
     */
    private void createSections(List<Configuration.DialogSettings> configList) {
        for (Configuration.DialogSettings config : configList) {
            sections.put(config.getSlotId(), new AppwallSection(config, createAd(config.getSlotId(),
                    TimeUnit.HOURS.toMillis(1))));
        }
    }

    private NativeAppwallAd createAd(int slotId, long cachePeriod) {
        NativeAppwallAd ad = new NativeAppwallAd(slotId, context);
        applyCustomParams(ad.getCustomParams());
        ad.setCachePeriod(cachePeriod);
        return ad;
    }

    public static AppwallManager from(Context context) {
        return Locator.from(context.getApplicationContext()).locate(AppwallManager.class);
    }

    @Override
    public void refresh() {
        createSections(loadConfigs());
        for (AppwallSection section : sections.values()) {
            section.getAd().setCachePeriod(0);
        }
        // A copy of the map's values is passed, so later rebuilds of the map don't change the list
        // being resolved.
        dataManager.resolveItems(new ArrayList<AppwallSection>(sections.values()), new DataManager.ResultHandler<SectionsCallback>() {
            @Override
            public void handle(DataManager.ValueCallback2<SectionsCallback> callback) {
                callback.onValue(new SectionsCallback() {
                    @Override
                    public void onSectionsLoaded(@Nullable List<AppwallBannerItem> items) {
                        for (AppwallSection section : sections.values()) {
                            section.getAd().setCachePeriod(TimeUnit.HOURS.toMillis(1));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadSections(DataManager.ResultHandler<SectionsCallback> sectionsCallback) {
        createSections(loadConfigs());
        dataManager.resolveItems(new ArrayList<AppwallSection>(sections.values()), sectionsCallback);
    }

    @Override
    public void loadSection(int sectionId, DataManager.ResultHandler<SectionsCallback> sectionsCallback) {
        createSections(loadConfigs());
        // Resolves a one-element list that holds only the section stored under sectionId.
        List<AppwallSection> sectionsToLoad = new ArrayList<>();
        sectionsToLoad.add(sections.get(sectionId));
        dataManager.resolveItems(sectionsToLoad, sectionsCallback);
    }

    /**
     * The campaign parameter is added only when the id is non-empty. Account names are always set,
     * as an empty array when there are no accounts.
     */
    private void applyCustomParams(CustomParams customParams) {
        customParams.setEmails(getAccountEmails());
        String campaignId = getCampaignId();
        if (!TextUtils.isEmpty(campaignId)) {
            customParams.setCustomParam("install_compaign_id", campaignId);
        }
    }

    private static String getCampaignId() {
        return Distributors.getInstallCampaignId();
    }

    private String[] getAccountEmails() {
        Account[] accounts = Authenticator.from(context).getAccountsByType("aol.mail.login.app");
        String[] emails = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            emails[i] = account.name;

        }
        return emails;
    }

    @Override
    public void onBannerClick(int section, NativeAppwallBanner bannerItem) {
        // Looks the section up by slot id, so the section must exist from an earlier load or
        // refresh.
        sections.get(section).getAd().handleBannerClick(bannerItem);
    }

    @Override
    public void onBannerShow(int section, NativeAppwallBanner bannerItem) {
        sections.get(section).getAd().handleBannerShow(bannerItem);
    }
}
