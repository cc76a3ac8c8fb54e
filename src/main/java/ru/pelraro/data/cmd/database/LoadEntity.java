/*
 * Base for commands that load a single entity: request runs the subclass's buildQuery and returns
 * the first row. When nothing matches, it returns createDefault() instead.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.network.AccountItemParams;

public abstract class LoadEntity<ID extends Comparable<ID>, P> extends DatabaseCommand<AccountItemParams<ID>, P, Integer> {

    public LoadEntity(Context context, Class<P> clazz, AccountItemParams<ID> params) {
        super(context, clazz, params);
    }

    @Override
    public CommandResult.Result2<P, Integer> request(Dao<P, Integer> d) throws SQLException {
        // Every matching row is loaded and only the first is kept, so which row wins depends on
        // any ordering buildQuery sets.
        List<P> list = d.query(buildQuery(d).prepare());
        int size = list.size();
        return new CommandResult.Result2<>(size == 0 ? createDefault() : list.get(0));
    }

    protected abstract QueryBuilder<P, Integer> buildQuery(Dao<P, Integer> dao) throws SQLException;

    protected abstract P createDefault();
}
