/*
 * Keeps a batch of pending actions, each mapped to its sync-info data; the send command drops such
 * a batch at once, with no server request.
 */
package ru.pelraro.logic.cmd.sync.pending;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.cmd.sync.pending.creators.BatchSyncCreator;

/**
 * A batch of pending sync actions of one kind, each with its data, handled together.
 */
public class AppFragment<T> extends SyncCommand {

    private final BatchSyncCreator<T> syncCreator;
    private final Map<PendingSyncAction, T> actions;

    public AppFragment(Class<T> syncInfoClass, String idColumn, BatchSyncCreator<T> syncCreator,
            Map<PendingSyncAction, T> actions) {
        super(syncInfoClass, idColumn);
        this.syncCreator = syncCreator;
        this.actions = actions;
    }

    @Override
    public List<PendingSyncAction> getActions() {
        // Returns a new list of the map's keys, in the map's own order, which the caller may walk
        // while the rows are deleted.
        return new ArrayList<>(actions.keySet());
    }
}
