/*
 * Applies a click on a group (whole-type) push filter. It sets the group row's state and records a
 * GROUP_CLICK action, then switches the item filters of that type, recording an ITEM_CLICK action
 * per item with its state before the change. These recorded actions are what a rollback later uses
 * to restore the earlier states. Turning on the FOLDER group selects only the base folder, while
 * other types are switched as a whole. The returned count sums inserted actions and updated rows.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterAction;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

public class MarkGroupPushFilterDbCommand extends MarkPushFilterDbCommand<PushGroupFilterEntity> {
    public MarkGroupPushFilterDbCommand(Context context, Params params) {
        super(context, params, PushGroupFilterEntity.class);
    }

    /**
     * Finds the group row whose item_type matches the type of the filter in the parameters; null
     * if there is none.
     */
    private PushGroupFilterEntity queryGroupFilter(Dao<PushGroupFilterEntity, Integer> dao) throws SQLException {
        QueryBuilder<PushGroupFilterEntity, Integer> builder = dao.queryBuilder();
        builder.where().eq("item_type", getParams().getFilter().getFilterType());
        return builder.queryForFirst();
    }

    /**
     * Records every folder's current state, then turns on only the folder with id 0 and turns all
     * other folders off.
     */
    private int markAllFolders() throws SQLException {
        Dao<PushFilterEntity, Object> filterDao = getDao(PushFilterEntity.class);
        QueryBuilder<PushFilterEntity, Object> queryBuilder = filterDao.queryBuilder();
        queryBuilder.where().eq("item_type", PushFilter.Type.FOLDER);
        List<PushFilterEntity> folders = queryBuilder.query();
        Dao<PushFilterActionEntity, Integer> actionDao = getDao(PushFilterActionEntity.class);
        int changed = 0;
        // Actions are written before the updates below, so they hold each folder's state from
        // before this click.
        for (PushFilterEntity folder : folders) {
            PushFilterActionEntity action = new PushFilterActionEntity(folder.getItemId(), PushFilterAction.Type.ITEM_CLICK, folder.getState());
            changed += actionDao.create(action);
        }
        //Только основную папку выбираем.
        UpdateBuilder<PushFilterEntity, Object> baseUpdate = filterDao.updateBuilder();
        baseUpdate.where().eq("item_type", PushFilter.Type.FOLDER).and().eq("id", 0L);
        baseUpdate.updateColumnValue("state", true);
        changed += baseUpdate.update();

        // Every folder other than id 0 is cleared, so enabling the folder group leaves the id 0
        // folder as the only selected one.
        UpdateBuilder<PushFilterEntity, Object> unchoose = filterDao.updateBuilder();
        unchoose.where().eq("item_type", PushFilter.Type.FOLDER).and().ne("id", 0L);
        unchoose.updateColumnValue("state", false);
        return changed + unchoose.update();
    }

    /**
     * Like markAllFolders but for any type and state: every item of the type gets the given state;
     * e.g. disabling the folder group turns all folders off.
     */
    private int markFilterType(PushFilter.Type type, boolean state) throws SQLException {
        Dao<PushFilterEntity, Object> filterDao = getDao(PushFilterEntity.class);
        QueryBuilder<PushFilterEntity, Object> queryBuilder = filterDao.queryBuilder();
        queryBuilder.where().eq("item_type", type);
        List<PushFilterEntity> folders = queryBuilder.query();
        Dao<PushFilterActionEntity, Integer> actionDao = getDao(PushFilterActionEntity.class);
        int changed = 0;
        for (PushFilterEntity folder : folders) {
            PushFilterActionEntity action = new PushFilterActionEntity(folder.getItemId(), PushFilterAction.Type.ITEM_CLICK, folder.getState());
            changed += actionDao.create(action);
        }
        UpdateBuilder<PushFilterEntity, Object> updateBuilder = filterDao.updateBuilder();
        updateBuilder.where().eq("item_type", type);
        updateBuilder.updateColumnValue("state", state);
        return changed + updateBuilder.update();
    }

    @Override
    public CommandResult.Result2<PushGroupFilterEntity, Integer> request(Dao<PushGroupFilterEntity, Integer> dao) throws SQLException {
        int updated = 0;
        PushGroupFilterEntity filterEntity = queryGroupFilter(dao);
        // With no group row for the type, nothing is changed and the count stays 0.
        if (filterEntity != null) {
            // The update goes through a builder and does not change filterEntity, so the
            // GROUP_CLICK action below still records the state read before this click.
            updated += updateFilterState(dao, filterEntity);
            updated += createAction(filterEntity, PushFilterAction.Type.GROUP_CLICK);
            PushFilter.Type filterType = filterEntity.getFilterType();
            // State true on FOLDER picks only the base folder instead of enabling all folders.
            if (getParams().getState()) {
                switch (filterType) {
                    case FOLDER:
                        updated += markAllFolders();
                        break;
                    default:
                        updated += markFilterType(filterType, true);
                        break;
                }
            } else {
                updated += markFilterType(filterType, false);
            }
        }
        return new CommandResult.Result2<>(updated);
    }
}
