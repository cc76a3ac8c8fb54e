package ru.pelraro.logic.content;

import java.util.Collection;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;

/**
 * An ad content shown in a place of the app: its id, the banner it belongs to and its statistics
 * links.
 */
public interface AdvertisingContent2 {

    Long getId();

    AdvertisingBanner getBanner();

    Collection<AdsStatistic> getStatistics();
}
