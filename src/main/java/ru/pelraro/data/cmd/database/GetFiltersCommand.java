/*
 * Queries the filter rows whose account column equals the login given as params, ascending by
 * order_index, and returns them as the result list.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.Filter;

/**
 * Loads the filters of an account in their order.
 */
public class GetFiltersCommand extends DatabaseCommand<String, Filter, Integer> {

    public GetFiltersCommand(Context context, String login) {
        super(context, Filter.class, login);
    }

    @Override
    public CommandResult.Result2<Filter, Integer> onExecute(Dao<Filter, Integer> dao) throws SQLException {
        // An account with no filters gives an empty list.
        QueryBuilder<Filter, Integer> builder = dao.queryBuilder().orderBy("order_index", true);
        builder.where().eq("account", getParams());
        return new CommandResult.Result2<>(builder.query());
    }
}
