/*
 * Takes the account login as its params. For every sync action type, in enum declaration order, it
 * reads that type's pending actions of the account in ascending id order. The type's descriptor
 * then turns them into send commands through one shared CompositeCreator. All commands are
 * appended to a single queue, so they are grouped by type in enum order and, within a type, follow
 * action id order.
 */
package ru.pelraro.data.cmd.database.sync;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.sync.base.CompositeCreator;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.cmd.sync.pending.SyncCommand;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.logic.content.sync.SyncTypeDescriptor;

/**
 * Collects the pending sync actions of an account for sending: kind by kind, oldest first, into
 * the commands their type descriptors build. The result holds the queue of commands.
 */
public class CollectPendingSyncActionsDbCmd extends DatabaseCommand<String, PendingSyncAction, Integer> {

    public CollectPendingSyncActionsDbCmd(Context context, String login) {
        super(context, PendingSyncAction.class, login);
    }

    @Override
    public Result2<PendingSyncAction, Integer> onExecute(Dao<PendingSyncAction, Integer> dao) throws SQLException {
        CompositeCreator creator = new CompositeCreator(getContext());
        Queue<SyncCommand> commands = new ArrayDeque<>();
        for (SyncActionType type : SyncActionType.values()) {
            // Each type gets its own query, so a type with no pending actions passes an empty list
            // to its descriptor.
            List<PendingSyncAction> actions = dao.queryBuilder().orderBy(PendingSyncAction.COL_NAME_ID, true).where()
                    .eq(PendingSyncAction.COL_NAME_ACCOUNT, getParams())
                    .and().eq(PendingSyncAction.COL_NAME_TYPE, type).query();
            SyncTypeDescriptor<Object> descriptor = type.getSyncActionsFactory();
            // getSecond takes the command queue from the descriptor's pair; the first element is
            // not used here.
            commands.addAll(descriptor.createSyncActions(creator, actions).getSecond());
        }
        // The queue is handed to Result2 as a single Object.
        return new Result2<>((Object) commands);
    }
}
