package ru.pelraro.data.cmd.database.sync.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Makes one change of an account's local data and queues it for the server: stores its sync-info
 * row and a pending sync action of the account that points at it. The kept row of the action is the one undo writes back: the
 * action with status UNDO, so an undone change is dropped instead of sent.
 */
public abstract class AddSyncActionCommand<P> extends DatabaseCommand<P, PendingSyncAction, Integer> {

    private final MailboxContext mailboxContext;
    private final SyncActionType type;

    protected AddSyncActionCommand(Context context, MailboxContext mailboxContext, SyncActionType type, P params) {
        super(context, PendingSyncAction.class, params);
        this.mailboxContext = mailboxContext;
        this.type = type;
    }

    /**
     * The sync-info row of this change, not yet stored.
     */
    protected abstract Object createSyncInfo();

    /**
     * Makes the change in the local data of the account, keeping the changed rows for undo. Runs
     * in the same transaction as the queueing.
     */
    protected void applyLocally(String account) throws SQLException {
    }

    @SuppressWarnings("unchecked")
    @Override
    public Result2<PendingSyncAction, Integer> onExecute(Dao<PendingSyncAction, Integer> dao) throws SQLException {
        applyLocally(mailboxContext.getProfile().getLogin());
        Object syncInfo = createSyncInfo();
        Dao<Object, Integer> syncInfoDao = getDao(syncInfo.getClass());
        syncInfoDao.create(syncInfo);
        PendingSyncAction action = new PendingSyncAction(mailboxContext.getProfile().getLogin(), type,
                syncInfoDao.extractId(syncInfo), PendingSyncAction.Status.UNDO);
        dao.create(action);
        QueryBuilder<PendingSyncAction, Integer> query = dao.queryBuilder();
        query.where().idEq(action.getId());
        collectRows(PendingSyncAction.TABLE_NAME, PendingSyncAction.class, query);
        action.setStatus(PendingSyncAction.Status.NEW);
        dao.update(action);
        return new Result2<>(action, getCollectedRows());
    }
}
