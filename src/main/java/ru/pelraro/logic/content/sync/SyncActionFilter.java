/*
 * Tests whether a pending sync action matches the given data, and names the sync command it
 * relates to.
 */
package ru.pelraro.logic.content.sync;

import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.cmd.sync.pending.SyncCommand;

public interface SyncActionFilter<P> {
    boolean matches(PendingSyncAction action, P data);
    SyncCommand getCommand();
}
