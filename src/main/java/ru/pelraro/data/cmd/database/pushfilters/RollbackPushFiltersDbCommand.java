/*
 * Undoes every recorded push-filter action, newest first, by writing each action's previous state
 * back to its target row, then empties the action table. ITEM_CLICK actions are restored on item
 * filters, every other type on group filters. The generic parameter is only handed to the base
 * class, which lets a subclass run this rollback before its own work.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.logic.pushfilters.PushFilterAction;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

public class RollbackPushFiltersDbCommand<T> extends DatabaseCommand<T, PushFilterActionEntity, Integer> {
    public RollbackPushFiltersDbCommand(Context context) {
        this(context, null);
    }

    public RollbackPushFiltersDbCommand(Context context, T id) {
        super(context, PushFilterActionEntity.class, id);
    }

    @Override
    public CommandResult.Result2<PushFilterActionEntity, Integer> request(Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        QueryBuilder<PushFilterActionEntity, Integer> builder = dao.queryBuilder();
        // Newest first matters when one row has several actions: the oldest is applied last, so
        // the row ends in its state before the first change. E.g. state false, clicked on then off
        // gives action 1 (false) and action 2 (true); applying 2 then 1 ends at false.
        builder.orderBy("_id", false);
        int reverted = 0;
        for (PushFilterAction filterAction : builder.query()) {
            if (filterAction.getType().equals(PushFilterAction.Type.ITEM_CLICK)) {
                Dao<PushFilterEntity, Object> injectedDao = getDao(PushFilterEntity.class);
                reverted += rollbackState(filterAction, injectedDao, "state");
            } else {
                Dao<PushGroupFilterEntity, Object> injectedDao = getDao(PushGroupFilterEntity.class);
                reverted += rollbackState(filterAction, injectedDao, "state");
            }
        }
        // The table is cleared only after all restores, so an exception while restoring leaves the
        // actions in place.
        reverted += TableUtils.clearTable(dao.getConnectionSource(), PushFilterActionEntity.class);
        return new CommandResult.Result2<>(reverted);
    }

    /**
     * Sets one column to the action's previous state on the row whose _id equals the action's item
     * id, returning the number of rows updated.
     */
    private static <T> int rollbackState(PushFilterAction filterAction, Dao<T, Object> dao, String setFieldName) throws SQLException {
        UpdateBuilder<T, Object> updateBuilder = dao.updateBuilder();
        updateBuilder.where().eq("_id", filterAction.getItemId());
        updateBuilder.updateColumnValue(setFieldName, filterAction.getPreviousState());
        return updateBuilder.update();
    }
}
