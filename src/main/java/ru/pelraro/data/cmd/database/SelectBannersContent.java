package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import ru.pelraro.data.entities.BannersContent;

/**
 * Selects the banners for a place: the query picks them in the database, the filters then choose
 * among them. The item is the first one left; null when none is.
 */
public class SelectBannersContent extends DatabaseCommand<FilteredQuery, BannersContent, Long> {

    private final FilterChain filters;

    public SelectBannersContent(Context context, FilteredQuery query, FilterChain filters) {
        super(context, BannersContent.class, query);
        this.filters = filters;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CommandResult.Result2<BannersContent, Long> onExecute(Dao<BannersContent, Long> dao) throws SQLException {
        Collection<?> chosen = filters.filter(new ArrayList<Object>(getParams().query(dao)));
        Iterator<?> first = chosen.iterator();
        return new CommandResult.Result2<BannersContent, Long>((Object) (first.hasNext() ? first.next() : null));
    }
}
