/*
 * Base for commands that change a push filter's state. It holds the target filter and the new
 * state, and gives subclasses helpers to update a row by _id and to record an action carrying the
 * filter's state at call time. Subclasses supply request and decide how these steps are combined.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterAction;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;

abstract public class MarkPushFilterDbCommand<T extends PushFilter> extends DatabaseCommand<MarkPushFilterDbCommand.Params, T, Integer> {
    public MarkPushFilterDbCommand(Context context, Params markParams, Class<T> tClass) {
        super(context, tClass, markParams);
    }

    /**
     * Stores the object's current in-memory state as the action's previous state, so it must be
     * given the object as read before any update.
     */
    protected int createAction(PushFilter filterEntity, PushFilterAction.Type type) throws SQLException {
        Dao<PushFilterActionEntity, Integer> dao = getDao(PushFilterActionEntity.class);
        return dao.create(new PushFilterActionEntity(filterEntity.getId(), type, filterEntity.getState()));
    }

    /**
     * Sets the row with this _id to the state from the parameters and returns the number of
     * updated rows, 0 when no row matches.
     */
    protected int updateFilterState(Dao<T, Integer> dao, PushFilter filterEntity) throws SQLException {
        UpdateBuilder<T, Integer> builder = dao.updateBuilder();
        builder.where().eq("_id", filterEntity.getId());
        builder.updateColumnValue("state", getParams().state);
        return builder.update();
    }

    /**
     * Compared by value; filter is dereferenced in equals and hashCode, so it must be non-null.
     */
    public static class Params {
        private final PushFilter filter;
        private final boolean state;

        public Params(PushFilter filter, boolean state) {
            this.filter = filter;
            this.state = state;
        }

        public PushFilter getFilter() {
            return filter;
        }

        public boolean getState() {
            return state;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params that = (Params) o;

            if (state != that.state) return false;
            return filter.equals(that.filter);

        }

        @Override
        public int hashCode() {
            int result = filter.hashCode();
            result = 31 * result + (state ? 1 : 0);
            return result;
        }
    }
}
