/*
 * Replaces the stored push-filter items with a new list while keeping earlier choices. It first
 * runs the inherited rollback, which undoes and discards pending actions, then makes sure group
 * rows exist and notes each type's group state in typeEnabled. For each type present in the new
 * list it deletes that type's stored items and inserts copies of the new ones, taking the state
 * from a matching old item or else from the group state. Types absent from the new list keep their
 * stored items.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

public class SaveNewPushFilterItemsDbCommand extends RollbackPushFiltersDbCommand<List<PushFilterEntity>> {
    /**
     * Group state per type, filled by initGroupFilters and read by isItemEnabled, so the fill must
     * happen before any item is saved.
     */
    private final Map<PushFilter.Type, Boolean> typeEnabled = new HashMap<>();

    public SaveNewPushFilterItemsDbCommand(Context context, List<PushFilterEntity> items) {
        super(context, items);
    }

    @Override
    public CommandResult.Result2<PushFilterActionEntity, Integer> request(Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        // Rollback runs first, so the old item states read later are the ones from before any
        // uncommitted clicks.
        int changed = super.request(dao).getCount();
        changed += initGroupFilters();
        for (Map.Entry<PushFilter.Type, List<PushFilterEntity>> pair : groupByType(getParams()).entrySet()) {
            changed += saveTypeItems(pair.getKey(), pair.getValue());
        }
        return new CommandResult.Result2<>(changed);
    }

    /**
     * Groups items by filter type, keeping their list order; an empty list gives an empty map, so
     * no type is touched.
     */
    private static Map<PushFilter.Type, List<PushFilterEntity>> groupByType(List<PushFilterEntity> items) {
        final Map<PushFilter.Type, List<PushFilterEntity>> groups = new HashMap<>();
        IterableUtils.forEach(items, new Closure<PushFilterEntity>() {
            public void execute(PushFilterEntity item) {
                addToGroup(item);
            }

            public void addToGroup(PushFilterEntity item) {
                List<PushFilterEntity> group = groups.get(item.getFilterType());
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(item.getFilterType(), group);
                }
                group.add(item);
            }
        });
        return groups;
    }

    /**
     * On an empty group table, creates one disabled row per type and records false for each;
     * otherwise copies each stored row's state into typeEnabled and creates nothing.
     */
    private int initGroupFilters() throws SQLException {
        int changed = 0;
        Dao<PushGroupFilterEntity, ?> dao = getDao(PushGroupFilterEntity.class);
        List<PushGroupFilterEntity> continuousFilters = dao.queryForAll();
        if (CollectionUtils.isEmpty(continuousFilters)) {
            for (PushFilter.Type type : PushFilter.Type.values()) {
                changed += dao.create(new PushGroupFilterEntity(type, false));
                typeEnabled.put(type, false);
            }
        } else {
            for (PushGroupFilterEntity filterEntity : continuousFilters) {
                typeEnabled.put(filterEntity.getFilterType(), filterEntity.getState());
            }
        }
        return changed;
    }

    private int saveTypeItems(PushFilter.Type type, List<PushFilterEntity> newItems) throws SQLException {
        Dao<PushFilterEntity, ?> filterItemDao = getDao(PushFilterEntity.class);
        // Old rows are read before the delete so their states can be carried over to the new rows.
        List<PushFilterEntity> itemsAtDb = filterItemDao.queryBuilder().where().eq("item_type", type).query();
        DeleteBuilder<PushFilterEntity, ?> deleteBuilder = filterItemDao.deleteBuilder();
        deleteBuilder.where().eq("item_type", type);
        int changed = deleteBuilder.delete();
        for (PushFilterEntity newItem : newItems) {
            PushFilterEntity entityCopy = new PushFilterEntity(newItem);
            // Matching is by item id and account, with two null accounts counting as equal; e.g.
            // new folder 3 of account A takes the state of the old folder 3 of A, never of B.
            PushFilterEntity previousItem = IterableUtils.find(itemsAtDb, new SameItemPredicate(entityCopy));
            if (previousItem == null) {
                // An item with no earlier row gets its default state from the group state of its
                // type.
                entityCopy.setState(isItemEnabled(entityCopy));
            } else {
                entityCopy.setState(previousItem.getState());
            }
            changed += filterItemDao.create(entityCopy);
        }
        return changed;
    }

    /**
     * False whenever the type's group is off. With the group on, among folders only id 0 is
     * enabled, and every item of other types is enabled; e.g. FOLDER group on gives folder 0 true
     * and folder 7 false.
     */
    private boolean isItemEnabled(PushFilterEntity entity) {
        if (!typeEnabled.get(entity.getFilterType())) {
            return false;
        }
        if (entity.getFilterType().equals(PushFilter.Type.FOLDER)) {
            return entity.getItemId().equals(0L);
        }
        return true;
    }

    /**
     * Finds the stored row that matches the given item by item id and account, used to carry its
     * state over.
     */
    private static class SameItemPredicate implements Predicate<PushFilterEntity> {
        private final PushFilterEntity item;

        @Override
        public boolean evaluate(PushFilterEntity object) {
            return matches(object);
        }

        public SameItemPredicate(PushFilterEntity item) {
            this.item = item;
        }

        public boolean matches(PushFilterEntity filterItem) {
            final String itemAccount = item.getAccount();
            return filterItem.getItemId().equals(item.getItemId()) && (itemAccount != null ? itemAccount.equals(filterItem.getAccount()) : filterItem.getAccount() == null);
        }
    }
}
