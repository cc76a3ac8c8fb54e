/*
 * Keeps at most one pending sync action together with its param, and builds a
 * SingleSyncActionCommand from that pair.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.pending.SingleSyncActionCommand
import ru.pelraro.logic.cmd.sync.pending.SyncCommand
import ru.pelraro.logic.cmd.sync.pending.creators.SingleSyncCreator

internal class SingleSyncActionCollector<P>(
        private val clazz: Class<P>, private val columnId: String,
        private val syncCreator: SingleSyncCreator<P>) : SyncActionFilter<P> {
    private var pendingPair: Pair<PendingSyncAction, P>? = null

    /**
     * Only the first call is accepted. Every later call returns false and leaves the stored pair
     * alone; for example, matching A and then B keeps A.
     */
    override fun matches(syncAction: PendingSyncAction, param: P): Boolean {
        return if (pendingPair == null) {
            pendingPair = createPair(syncAction, param)
            true
        } else {
            false
        }
    }

    /**
     * Returns null until something has matched. The pair is never cleared, so repeated calls build
     * new commands from the same pair.
     */
    override fun getCommand(): SyncCommand? {
            val previousSyncAction = pendingPair ?: return null
            return SingleSyncActionCommand(clazz, columnId, syncCreator, previousSyncAction)
        }

    private fun createPair(previousSyncAction: PendingSyncAction, previousParam: P): Pair<PendingSyncAction, P> {
        return Pair(previousSyncAction, previousParam)
    }
}
