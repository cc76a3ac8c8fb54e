/*
 * Reads the whole push-filter setup into one FilterAccessor. For every filter type it gathers the
 * item filters and the single group filter, then adds the id of the newest recorded action. The
 * command's parameter is its own class object, the same for every instance.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

public class LoadFiltersDbCommand extends DatabaseCommand<Class<? extends LoadFiltersDbCommand>, PushFilterEntity, Integer> {

    public LoadFiltersDbCommand(Context context) {
        super(context, PushFilterEntity.class, LoadFiltersDbCommand.class);
    }

    @Override
    public CommandResult.Result2<PushFilterEntity, Integer> request(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        Map<PushFilter.Type, List<PushFilterItem>> filters = new HashMap<>();
        Map<PushFilter.Type, PushFilter> groupFilters = new HashMap<>();
        Dao<PushGroupFilterEntity, Object> groupFiltersDao = getDao(PushGroupFilterEntity.class);
        // Every type gets an entry in both maps, even with no rows, so the accessor sees an empty
        // list and a default group filter instead of a missing key.
        for (PushFilter.Type type : PushFilter.Type.values()) {
            storeFilters(dao, type, filters);
            storeGroupFilter(groupFiltersDao, type, groupFilters);
        }
        return new CommandResult.Result2<>(new FilterAccessor(filters, groupFilters, getLastActionId()));
    }

    /**
     * Orders actions by _id descending and takes the first row, giving the highest id, or -1 when
     * the action table is empty.
     */
    private Long getLastActionId() throws SQLException {
        PushFilterActionEntity lastFilter = (PushFilterActionEntity) getDao(PushFilterActionEntity.class).queryBuilder().orderBy("_id", false).queryForFirst();
        return lastFilter == null ? -1L : lastFilter.getGeneratedId();
    }

    private void storeFilters(Dao<PushFilterEntity, Integer> dao, PushFilter.Type type, Map<PushFilter.Type, List<PushFilterItem>> filters) throws SQLException {
        filters.put(type, queryFilters(dao, type));
    }

    private void storeGroupFilter(Dao<PushGroupFilterEntity, Object> dao, PushFilter.Type type, Map<PushFilter.Type, PushFilter> groupFilters) throws SQLException {
        QueryBuilder<PushGroupFilterEntity, Object> builder = dao.queryBuilder();
        builder.where().eq("item_type", type);
        PushGroupFilterEntity filter = builder.queryForFirst();
        // A missing group row is replaced by a disabled group filter for that type; it is not
        // written to the database here.
        if (filter == null) {
            groupFilters.put(type, new PushGroupFilterEntity(type, false));
        } else {
            groupFilters.put(type, filter);
        }
    }

    private List<PushFilterItem> queryFilters(Dao<PushFilterEntity, Integer> dao, PushFilter.Type type) throws SQLException {
        QueryBuilder<PushFilterEntity, Integer> builder = dao.queryBuilder();
        builder.where().eq("item_type", type);
        List<PushFilterEntity> profileFilters = builder.query();
        // Copies the entities into a list typed as PushFilterItem, the element type the accessor's
        // map holds.
        return new ArrayList<PushFilterItem>(profileFilters);
    }
}
