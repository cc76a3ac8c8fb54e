package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.logic.pushfilters.PushFilterAction;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

/**
 * Turns one item push filter on or off, keeping its state before as an ITEM_CLICK action. The
 * result counts the rows written; 0 when the filter is not stored.
 */
public class MarkPushFilterItemDbCommand extends MarkPushFilterDbCommand<PushFilterEntity> {

    public MarkPushFilterItemDbCommand(Context context, Params params) {
        super(context, params, PushFilterEntity.class);
    }

    @Override
    public CommandResult.Result2<PushFilterEntity, Integer> request(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        int updated = 0;
        PushFilterEntity filterEntity = dao.queryBuilder().where().eq("_id", getParams().getFilter().getId()).queryForFirst();
        if (filterEntity != null) {
            updated += updateFilterState(dao, filterEntity);
            updated += createAction(filterEntity, PushFilterAction.Type.ITEM_CLICK);
        }
        return new CommandResult.Result2<>(updated);
    }
}
