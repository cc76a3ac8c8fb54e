/*
 * Collects pending sync actions whose status is undo, keyed by action, and turns all of them into
 * one AppFragment command built with a BatchSyncCreator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.pending.AppFragment
import ru.pelraro.logic.cmd.sync.pending.SyncCommand
import ru.pelraro.logic.cmd.sync.pending.creators.BatchSyncCreator

internal class MultiSyncActionCollector<T>(private val clazz: Class<T>, private val columnId: String,
                                                     private val syncCreator: BatchSyncCreator<T>) : SyncActionFilter<T> {

    private val pendingActions: MutableMap<PendingSyncAction, T> = mutableMapOf()

    /**
     * Only undo actions are stored and accepted; any other action returns false and is not kept. A
     * repeated action replaces its earlier param under map key equality.
     */
    override fun matches(syncAction: PendingSyncAction, param: T): Boolean {
        return if (syncAction.isStatusUndo) {
            pendingActions[syncAction] = param
            true
        } else {
            false
        }
    }

    override fun getCommand(): SyncCommand? {
            // Returns null when nothing was accepted; otherwise the command is given this
            // collector's map.
            if (!pendingActions.isEmpty())
                return AppFragment(clazz, columnId, syncCreator, pendingActions)
            return null
        }
}
