package ru.pelraro.logic.cmd.sync.pending;

import java.util.List;

import ru.pelraro.data.entities.sync.PendingSyncAction;

/**
 * Collected pending sync actions of one kind, ready to be sent: the actions and the sync-info
 * table (entity class and id column) that holds their data.
 */
public abstract class SyncCommand {

    private final Class<?> syncInfoClass;
    private final String idColumn;

    protected SyncCommand(Class<?> syncInfoClass, String idColumn) {
        this.syncInfoClass = syncInfoClass;
        this.idColumn = idColumn;
    }

    public abstract List<PendingSyncAction> getActions();
}
