package ru.pelraro.logic.content;

import android.content.SharedPreferences;

import java.util.List;

import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.mailbox.cmd.CommandObservable;

/**
 * Ads of the app: editors that load the ads of a place and send their statistics, and the rules
 * of where an ad may be shown.
 */
public interface AdsManager {

    BaseEditor<? extends BaseEditor<?>> createLocationAds(AdLocation.Type type);

    BaseEditor<? extends BaseEditor<?>> createLocationBanners(AdLocation.Type type);

    BaseEditor<? extends BaseEditor<?>> createStatisticsSender(List<AdsStatistic> statistics);

    /**
     * Follows an ad's tracking url to the page it leads to.
     */
    LinkTracker createRedirectTracker(String redirectUrl);

    CrudDataSource.RequestBuilder<CommandObservable<List<AdvertisingContent<?>>>, ?> createContentRequest(AdvertisingContentInfo info)
            throws AccessibilityException;

    /**
     * Loads the stored ad content of a place (and its parameters) and tells the listener.
     */
    LoadAdsRequest<Void, ?> createFetchCommand(AdvertisingContentInfo info);

    CrudDataSource.CountRequestBuilder<Void, ?> createIndexedRequest(AdvertisingContentInfo info, int start);

    String[] getSupportedTypes();

    void markScreenVisited(Screen screen);

    boolean shouldShowOnScreen(Screen screen, BannersContent content);

    interface LoadAdsRequest<R, T extends LoadAdsRequest<R, ?>> extends CrudDataSource.CountRequestBuilder<R, T> {
        T setListener(LoadListener listener);
    }

    interface LoadListener {
        void onSuccess(AdvertisingContent<?> content);

        void onError();
    }

    /**
     * A screen that shows banners. Its visits are counted in the ads preferences under its name,
     * and banners show there once the screen was visited more often than their settings ask.
     */
    enum Screen {
        READ_EMAIL;

        public void visited(SharedPreferences prefs) {
            prefs.edit().putInt(name(), prefs.getInt(name(), 0) + 1).apply();
        }

        public boolean shouldShow(SharedPreferences prefs, BannersContent content) {
            return prefs.getInt(name(), 0) > content.getSettings().getScreenVisitsBeforeShow();
        }
    }
}
