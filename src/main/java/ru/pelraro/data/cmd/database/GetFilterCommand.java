/*
 * Builds the query LoadEntity runs for one filter: the row whose _id is the numeric form of the
 * params' id, within the params' account.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.network.AccountItemParams;

/**
 * Loads one filter of an account by its server id; the item is null when there is none.
 */
public class GetFilterCommand extends LoadEntity<String, Filter> {

    public GetFilterCommand(Context context, AccountItemParams<String> params) {
        super(context, Filter.class, params);
    }

    @Override
    protected QueryBuilder<Filter, Integer> buildQuery(Dao<Filter, Integer> dao) throws SQLException {
        QueryBuilder<Filter, Integer> builder = dao.queryBuilder();
        // The string id is parsed as an Integer, so a non-numeric id throws NumberFormatException
        // before any query runs.
        builder.where()
                .eq("_id", Integer.valueOf(getParams().getId())).and()
                .eq("account", getParams().getAccount());
        return builder;
    }

    /**
     * Null is the default, so a missing filter gives a null item rather than a new Filter.
     */
    @Override
    protected Filter createDefault() {
        return null;
    }
}
