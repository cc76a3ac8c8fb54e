/*
 * Collects the ad ids and banners shown at one ad location and turns user actions into AdsAction
 * commands tagged with the location type, run in the background through runCommand. Click and
 * deeplink send a scroll statistic before their own. Close first stamps and reports each distinct
 * banner, then sends its statistic. sendRefreshTime sends the stored timestamp. Ids come both from
 * addIds and from the banners passed to addBanners, in the order they are added.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.cmd.AdsActionCommand;
import ru.pelraro.logic.content.AdsAction;
import ru.pelraro.logic.content.AdvertisingContent2;

public class LocationAdsCommand extends AdsManagerImpl.AbstractAdsCommand<LocationAdsCommand> {

    /**
     * Package-private and may hold duplicates, since addIds and addBanners both append without
     * checking.
     */
    final List<Long> adIds = new ArrayList<>();
    private final List<AdvertisingContent2> banners = new ArrayList<>();
    private final AdLocation.Type locationType;
    /**
     * Stays 0 until setTimestamp; sendRefreshTime sends whatever value is here.
     */
    private long timestamp = 0;
    /**
     * Count of banners whose ids are already in adIds; collectIds starts its walk at this index.
     */
    private int collectedCount = 0;

    public LocationAdsCommand(Context context, CommonDataManager dataManager, AdLocation.Type locationType,
                              ExecutorService executor, ru.pelraro.mailbox.cmd.CommandContext commandFactory) {
        super(context, dataManager, executor, commandFactory);
        this.locationType = locationType;
    }

    @Override
    public LocationAdsCommand addBanners(AdvertisingContent2... banners) {
        // collectIds walks only the banners added since its last call, so earlier ids are not
        // re-added. For example, adding A and then B gives ids [A, B].
        this.banners.addAll(Arrays.asList(banners));
        collectIds();
        return this;
    }

    @Override
    public LocationAdsCommand addIds(Long... ids) {
        this.adIds.addAll(Arrays.asList(ids));
        return this;
    }

    @Override
    public LocationAdsCommand setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public LocationAdsCommand setPosition(int position) {
        // Unlike the other setters, this queues an action immediately.
        sendAction(new AdsAction.Position(position));
        return this;
    }

    private void collectIds() {
        for (AdvertisingContent2 content : banners.subList(collectedCount, banners.size())) {
            adIds.add(content.getId());
        }
        collectedCount = banners.size();
    }

    @Override
    public LocationAdsCommand clickAction() {
        // The scroll statistic is queued before the click statistic; with the single-threaded
        // executor from AdsManagerImpl, they also run in that order.
        scrollAction();
        sendAction(new AdsAction.Statistic(adIds, AdsStatistic.ActionType.CLICK));
        return this;
    }

    @Override
    public LocationAdsCommand deeplinkAction() {
        scrollAction();
        sendAction(new AdsAction.Statistic(adIds, AdsStatistic.ActionType.ONDEEPLINKCLICK));
        return this;
    }

    @Override
    public LocationAdsCommand scrollAction() {
        sendAction(new AdsAction.Statistic(adIds, AdsStatistic.ActionType.SHOWNONSCROLL));
        return this;
    }

    /**
     * Uses a HashSet, so a banner shared by several contents is reported only once, as
     * AdvertisingBanner's equals and hashCode decide.
     */
    Set<AdvertisingBanner> collectBanners() {
        Set<AdvertisingBanner> banners = new HashSet<>();
        for (AdvertisingContent2 content : this.banners) {
            banners.add(content.getBanner());
        }
        return banners;
    }

    @Override
    public LocationAdsCommand closeAction() {
        for (AdvertisingBanner banner : collectBanners()) {
            // Each banner gets its own clock reading before it is reported, and the close
            // statistic is queued only after every banner has been passed to reportBannerShown.
            banner.setCloseTimestamp(System.currentTimeMillis());
            getDataManager().reportBannerShown(banner, getCallbackOrDefault());
        }
        sendAction(new AdsAction.Statistic(adIds, AdsStatistic.ActionType.CLOSEDBYUSER));
        return this;
    }

    @Override
    public LocationAdsCommand sendRefreshTime() {
        sendAction(new AdsAction.Timestamp(timestamp));
        return this;
    }

    protected void sendAction(AdsAction action) {
        // The action's key goes to AdsActionCommand next to the action itself.
        runCommand(new AdsActionCommand(getContext(), locationType, action, action.getKey()));
    }
}
