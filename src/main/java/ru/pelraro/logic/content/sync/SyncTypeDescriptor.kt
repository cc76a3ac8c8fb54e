/*
 * Base for per-type sync descriptors: subclasses supply the id of a param and a collector.
 * Creating sync actions is handed to a CompositeCreator together with this descriptor.
 */
package ru.pelraro.logic.content.sync

import java.sql.SQLException
import java.util.Queue
import ru.pelraro.data.cmd.database.sync.base.CompositeCreator
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.pending.SyncCommand
import ru.pelraro.logic.cmd.sync.pending.creators.DefaultBatchSyncCreator

internal abstract class SyncTypeDescriptor<P>(open val clazz: Class<P>) {

    abstract fun getId(param: P): Int

    abstract fun createCollector(): SyncActionFilter<P>

    @Throws(SQLException::class)
    open fun createSyncActions(
        compositeCreator: CompositeCreator,
        pendingSyncActions: List<PendingSyncAction>
    ): Pair<Int, Queue<SyncCommand>> = compositeCreator.create(pendingSyncActions, this)

    /**
     * Defaults to "id"; subclasses pass it to their collectors as the id column.
     */
    open val idColumn: String
        get() = "id"

    /**
     * Unlike createCollector, this default gathers undo actions in a MultiSyncActionCollector with
     * a DefaultBatchSyncCreator.
     */
    open fun newCollector(): SyncActionFilter<P> = MultiSyncActionCollector(clazz, idColumn, DefaultBatchSyncCreator())

}
