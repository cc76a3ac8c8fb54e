/*
 * Sends ad statistics for the set of AdsStatistic records given at construction. Each action
 * method has the helper pick the URLs of the matching action type, turns them into advertising
 * URLs, and passes them with the completion callback to the data manager. Nothing goes through the
 * executor here; sendAdsStatistic is called directly on the caller's thread.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.logic.content.AdsStatisticsHelper;
import ru.pelraro.logic.content.AdvertisingContent2;

public class AdsStatisticsCommand extends AdsManagerImpl.AbstractAdsCommand<AdsStatisticsCommand> {

    private final Collection<AdsStatistic> statistics;
    private final AdsStatisticsHelper statisticsHelper;

    public AdsStatisticsCommand(Context context, CommonDataManager dataManager,
                                ExecutorService executor, ru.pelraro.mailbox.cmd.CommandContext commandFactory,
                                Collection<AdsStatistic> statistics) {
        super(context, dataManager, executor, commandFactory);
        this.statistics = statistics;
        this.statisticsHelper = new AdsStatisticsHelper();
    }

    @Override
    public AdsStatisticsCommand clickAction() {
        return sendAction(AdsStatistic.ActionType.CLICK);
    }

    @Override
    public AdsStatisticsCommand deeplinkAction() {
        return sendAction(AdsStatistic.ActionType.ONDEEPLINKCLICK);
    }

    @Override
    public AdsStatisticsCommand scrollAction() {
        return sendAction(AdsStatistic.ActionType.SHOWNONSCROLL);
    }

    @Override
    public AdsStatisticsCommand closeAction() {
        return sendAction(AdsStatistic.ActionType.CLOSEDBYUSER);
    }

    /**
     * The helper's list is turned into an array because toAdvertisingUrls takes one. When no
     * record matches the action, the array is empty and sendAdsStatistic is still called.
     */
    private AdsStatisticsCommand sendAction(AdsStatistic.ActionType actionType) {
        List<String> ids = statisticsHelper.getUrls(statistics, actionType);
        String[] array = new String[ids.size()];
        array = ids.toArray(array);
        Collection<AdvertisingUrl> urls = statisticsHelper.toAdvertisingUrls(array);
        // Uses the callback set through setCallback, or a no-op handler when none was set.
        getDataManager().sendAdsStatistic(actionType, urls, getCallbackOrDefault());
        return this;
    }

    @Override
    public AdsStatisticsCommand setPosition(int position) {
        return this;
    }

    @Override
    public AdsStatisticsCommand setTimestamp(long timestamp) {
        return this;
    }

    @Override
    public AdsStatisticsCommand addIds(Long... ids) {
        return this;
    }

    @Override
    public AdsStatisticsCommand addBanners(AdvertisingContent2... banners) {
        return this;
    }

    @Override
    public AdsStatisticsCommand sendRefreshTime() {
        return this;
    }
}
