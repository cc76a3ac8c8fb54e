package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdvertisingParameters;

/**
 * Loads the stored advertising parameters (one row); the item is null when none are stored.
 */
public class GetAdsParametersCommand extends DatabaseCommand<Void, AdvertisingParameters, Long> {

    public GetAdsParametersCommand(Context context) {
        super(context, AdvertisingParameters.class, null);
    }

    @Override
    public CommandResult.Result2<AdvertisingParameters, Long> onExecute(Dao<AdvertisingParameters, Long> dao)
            throws SQLException {
        return new CommandResult.Result2<AdvertisingParameters, Long>((Object) dao.queryBuilder().queryForFirst());
    }
}
