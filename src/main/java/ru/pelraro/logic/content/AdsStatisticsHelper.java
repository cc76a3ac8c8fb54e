/*
 * Filters statistics by action type into plain urls, and wraps plain urls into url entities,
 * keeping their order.
 */
package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;

/**
 * Picks the statistics urls that report an action, and makes the tracking urls to store of them.
 */
public class AdsStatisticsHelper {

    public List<String> getUrls(Collection<AdsStatistic> statistics, AdsStatistic.ActionType actionType) {
        List<String> urls = new ArrayList<>();
        for (AdsStatistic statistic : statistics) {
            // Statistics of another action type or without a url are skipped, so the list can be
            // empty.
            if (statistic.getActionType() == actionType && statistic.getUrl() != null) {
                urls.add(statistic.getUrl());
            }
        }
        return urls;
    }

    public Collection<AdvertisingUrl> toAdvertisingUrls(String... urls) {
        List<AdvertisingUrl> advertisingUrls = new ArrayList<>();
        // Makes one entity per given url, in the same order; no urls gives an empty collection.
        for (String url : urls) {
            advertisingUrls.add(new AdvertisingUrl(url));
        }
        return advertisingUrls;
    }
}
