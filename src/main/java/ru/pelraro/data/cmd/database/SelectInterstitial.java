package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.logic.content.Interstitial;

/**
 * Selects the full-screen ad for a kind of place; the item is null when there is none.
 */
public class SelectInterstitial extends DatabaseCommand<ContentTypeQuery<Interstitial>, Interstitial, Long> {

    public SelectInterstitial(Context context, ContentTypeQuery<Interstitial> query) {
        super(context, Interstitial.class, query);
    }

    @Override
    public CommandResult.Result2<Interstitial, Long> onExecute(Dao<Interstitial, Long> dao) throws SQLException {
        QueryBuilder<Interstitial, Long> builder = dao.queryBuilder();
        getParams().appendTo(builder.where());
        return new CommandResult.Result2<Interstitial, Long>((Object) builder.queryForFirst());
    }
}
