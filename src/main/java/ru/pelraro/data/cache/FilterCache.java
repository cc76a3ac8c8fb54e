package ru.pelraro.data.cache;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The stored mail filters of one account (set with {@link #setLogin(String)}), read through the
 * filter DAO (and its object cache). A failed read gives no filter.
 */
@LogConfig(logLevel = Level.D, logTag = "FilterCache")
public class FilterCache {

    private static final Log log = Log.getLog(FilterCache.class);

    private final Context context;
    private volatile String login;

    public FilterCache(Context context) {
        this.context = context;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * The filters of the account in their order.
     */
    public List<Filter> getAll() {
        try {
            QueryBuilder<Filter, Integer> builder = MailContentProvider.<Filter, Integer>getDao(context, Filter.class)
                    .queryBuilder().orderBy("order_index", true);
            builder.where().eq("account", login);
            return builder.query();
        } catch (SQLException e) {
            log.e("Unable to read filters", e);
            return new ArrayList<>();
        }
    }
}
