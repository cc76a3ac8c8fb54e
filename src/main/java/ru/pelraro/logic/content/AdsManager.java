package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.BannersContent;

/**
 * Ads of the app: editors that load the ads of a place and send their statistics, and the rules
 * of where an ad may be shown.
 */
public interface AdsManager {

    BaseEditor<? extends BaseEditor<?>> createLocationAds(AdLocation.Type type);

    BaseEditor<? extends BaseEditor<?>> createLocationBanners(AdLocation.Type type);

    BaseEditor<? extends BaseEditor<?>> createStatisticsSender(List<AdsStatistic> statistics);

    String[] getSupportedTypes();

    void markScreenVisited(Screen screen);

    boolean shouldShowOnScreen(Screen screen, BannersContent content);

    enum Screen {
        READ_EMAIL
    }
}
