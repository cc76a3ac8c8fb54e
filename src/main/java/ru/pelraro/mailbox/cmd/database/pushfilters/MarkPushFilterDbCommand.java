package ru.pelraro.mailbox.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.database.BaseDbCommand;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.mailbox.content.pushfilters.PushFilterAction;
import ru.pelraro.mailbox.content.pushfilters.PushFilterActionEntity;

/**
 * Base for commands that change a filter's state; each change is paired with an action row holding
 * the prior state.
 */
abstract public class MarkPushFilterDbCommand<T extends PushFilter> extends BaseDbCommand<MarkPushFilterDbCommand.MarkParams, T, Integer> {
    public MarkPushFilterDbCommand(Context context, MarkParams markParams, Class<T> tClass) {
        super(context, tClass, markParams);
    }

    /**
     * Stores filterEntity's state as given, so pass the object read before the update.
     */
    protected int createAction(PushFilter filterEntity, PushFilterAction.Type type) throws SQLException {
        Dao<PushFilterActionEntity, Integer> dao = getDao(PushFilterActionEntity.class);
        return dao.create(new PushFilterActionEntity(filterEntity.getId(), type, filterEntity.getState()));
    }

    /**
     * Sets only the state column of the row with this _id; returns rows updated, 0 if the row is
     * gone.
     */
    protected int updateFilterState(Dao<T, Integer> dao, PushFilter filterEntity) throws SQLException {
        UpdateBuilder<T, Integer> builder = dao.updateBuilder();
        builder.where().eq("_id", filterEntity.getId());
        builder.updateColumnValue("state", getParams().state);
        return builder.update();
    }

    public static class MarkParams {
        private final PushFilter filter;
        private final boolean state;

        public MarkParams(PushFilter filter, boolean state) {
            this.filter = filter;
            this.state = state;
        }

        public PushFilter getFilter() {
            return filter;
        }

        public boolean getState() {
            return state;
        }

        /**
         * filter must be non-null; equals and hashCode call it directly.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MarkParams that = (MarkParams) o;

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
