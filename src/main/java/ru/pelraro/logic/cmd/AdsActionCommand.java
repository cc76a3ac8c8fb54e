package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.logic.content.AdsAction;
import ru.pelraro.logic.content.AdsStatisticsHelper;

/**
 * Records an action on the ads of a place. A statistics event stores the tracking urls the ads'
 * statistics name for it, so they are called later; the position and refresh time are kept in the
 * ads preferences under the place and the action's key. The count is the number of urls stored.
 */
public class AdsActionCommand extends DatabaseCommand<AdsAction, AdsCard, Long> {

    private final AdLocation.Type locationType;
    private final String key;

    public AdsActionCommand(Context context, AdLocation.Type locationType, AdsAction action, String key) {
        super(context, AdsCard.class, action);
        this.locationType = locationType;
        this.key = key;
    }

    @Override
    public Result2<AdsCard, Long> onExecute(Dao<AdsCard, Long> dao) throws SQLException {
        AdsAction action = getParams();
        if (action instanceof AdsAction.Statistic) {
            AdsAction.Statistic statistic = (AdsAction.Statistic) action;
            List<AdsStatistic> statistics = new ArrayList<>();
            for (AdsCard card : dao.queryBuilder().where().in("id", statistic.getIds()).query()) {
                statistics.addAll(card.getStatistics());
            }
            AdsStatisticsHelper helper = new AdsStatisticsHelper();
            List<String> urls = helper.getUrls(statistics, statistic.getActionType());
            Collection<AdvertisingUrl> advertisingUrls = helper.toAdvertisingUrls(urls.toArray(new String[0]));
            for (AdvertisingUrl url : advertisingUrls) {
                url.setActionType(statistic.getActionType());
            }
            Dao<AdvertisingUrl, Long> urlDao = getDao(AdvertisingUrl.class);
            return new Result2<>(urlDao.create(advertisingUrls));
        }
        long value = action instanceof AdsAction.Position
                ? ((AdsAction.Position) action).getPosition() : ((AdsAction.Timestamp) action).getTimestamp();
        getContext().getSharedPreferences("ads_manager_shared", Context.MODE_PRIVATE).edit()
                .putLong(locationType + "_" + key, value).apply();
        return new Result2<>(0);
    }
}
