/*
 * For each given account, deletes the recorded actions that target that account's folder filters,
 * optionally only those up to a commit id. CommitParams carries the accounts, the id and whether
 * the id bound applies, and request sums the per-account delete counts into one result.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

public class CommitPushFiltersForProfilesDbCommand extends DatabaseCommand<CommitPushFiltersForProfilesDbCommand.CommitParams, PushFilterActionEntity, Integer> {


    public CommitPushFiltersForProfilesDbCommand(Context context, CommitParams params) {
        super(context, PushFilterActionEntity.class, params);
    }

    // Удаляем события фильтров папок для профилей
    @Override
    public CommandResult.Result2<PushFilterActionEntity, Integer> request(Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        int updated = 0;
        // Accounts are handled one by one, each with its own folder query and delete; an empty
        // collection deletes nothing and yields zero.
        for (String account : getParams().accounts) {
            updated += deleteForAccount(account, dao);
        }
        return new CommandResult.Result2<>(updated);
    }

    private int deleteForAccount(String account, Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        // Only FOLDER-type filters of this account are looked up; their ids are then matched
        // against the item_id column of the actions.
        List<PushFilterEntity> filters = getDao(PushFilterEntity.class).queryBuilder().where().eq("account", account)
                .and().eq("item_type", PushFilter.Type.FOLDER).query();
        // Turns each filter into the id that the actions store as item_id.
        Collection<Object> ids = CollectionUtils.collect(filters, FilterAccessor.CONVERTER_FILTERS_TO_ID);
        DeleteBuilder<PushFilterActionEntity, Integer> builder = dao.deleteBuilder();
        Where<PushFilterActionEntity, Integer> where = builder.where().in("item_id", ids);
        // Without ignoreId, only actions with _id at or below the commit id are removed; with id
        // 10, action 11 stays even if it targets this account's folder.
        if (!getParams().ignoreId) {
            where.and().le("_id", getParams().id);
        }
        return builder.delete();
    }

    /**
     * Compared by value; equals and hashCode dereference id and accounts, so both must be
     * non-null.
     */
    public static class CommitParams {
        private final Long id;
        private final Collection<String> accounts;
        private final boolean ignoreId;

        /**
         * Account-only form: the -1 id is carried, but ignoreId is true, so no _id bound is ever
         * added.
         */
        public CommitParams(Collection<String> accounts) {
            this(-1L, accounts, true);
        }

        public CommitParams(Long id, Collection<String> accounts) {
            this(id, accounts, false);
        }

        public CommitParams(Long id, Collection<String> accounts, boolean ignoreId) {
            this.id = id;
            this.accounts = accounts;
            this.ignoreId = ignoreId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CommitParams that = (CommitParams) o;

            if (ignoreId != that.ignoreId) return false;
            if (!id.equals(that.id)) return false;
            return accounts.equals(that.accounts);

        }

        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + accounts.hashCode();
            result = 31 * result + (ignoreId ? 1 : 0);
            return result;
        }
    }
}
