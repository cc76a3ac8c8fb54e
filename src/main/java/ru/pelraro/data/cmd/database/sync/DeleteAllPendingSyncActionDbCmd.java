/*
 * Removes all pending sync actions of the login given as params, together with the sync-info rows
 * they point to. For each action type, in enum order, it gathers the sync-info ids of the
 * account's actions of that type. The type's delete factory then removes them through one shared
 * CompositeDeleter. Only after that is every pending action row of the account deleted, and the
 * result is the sum of both counts.
 */
package ru.pelraro.data.cmd.database.sync;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.sync.base.CompositeDeleter;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Drops every pending sync action of an account, with their sync-info rows. The result holds the
 * number of rows deleted.
 */
public class DeleteAllPendingSyncActionDbCmd extends DatabaseCommand<String, PendingSyncAction, Integer> {

    public DeleteAllPendingSyncActionDbCmd(Context context, String login) {
        super(context, PendingSyncAction.class, login);
    }

    @Override
    public Result2<PendingSyncAction, Integer> onExecute(Dao<PendingSyncAction, Integer> dao) throws SQLException {
        CompositeDeleter deleter = new CompositeDeleter(getContext());
        int deleted = 0;
        for (SyncActionType type : SyncActionType.values()) {
            List<Integer> syncInfoIds = new ArrayList<>();
            // The sync-info ids come from the pending action rows, so they must be read before
            // those rows are deleted below.
            for (PendingSyncAction action : dao.queryBuilder().where()
                    .eq(PendingSyncAction.COL_NAME_ACCOUNT, getParams())
                    .and().eq(PendingSyncAction.COL_NAME_TYPE, type).query()) {
                syncInfoIds.add(action.getSyncInfoId());
            }
            deleted += type.getDeleteActionsFactory().deleteSyncInfos(deleter, syncInfoIds);
        }
        // Filters only by account, so actions of every type go at once.
        DeleteBuilder<PendingSyncAction, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq(PendingSyncAction.COL_NAME_ACCOUNT, getParams());
        // Example: three actions of one type, each with one sync-info row, give 3 + 3 = 6.
        return new Result2<>(deleted + deleteBuilder.delete());
    }
}
