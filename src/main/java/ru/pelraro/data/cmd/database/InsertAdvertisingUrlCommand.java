package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;

/**
 * Stores the statistics urls of an ad with the action they are to report, so they are sent later.
 * The count is the number of urls stored.
 */
public class InsertAdvertisingUrlCommand extends DatabaseCommand<Collection<AdvertisingUrl>, AdvertisingUrl, Long> {

    protected InsertAdvertisingUrlCommand(Context context, Collection<AdvertisingUrl> urls) {
        super(context, AdvertisingUrl.class, urls);
    }

    public static InsertAdvertisingUrlCommand create(Context context, Collection<AdvertisingUrl> urls,
                                                     AdsStatistic.ActionType actionType) {
        for (AdvertisingUrl url : urls) {
            url.setActionType(actionType);
        }
        return new InsertAdvertisingUrlCommand(context, urls);
    }

    @Override
    public CommandResult.Result2<AdvertisingUrl, Long> onExecute(Dao<AdvertisingUrl, Long> dao) throws SQLException {
        return new CommandResult.Result2<>(dao.create(getParams()));
    }
}
