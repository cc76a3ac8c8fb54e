/*
 * Describes folder-move sync records: each is identified by its id field and gathered by a
 * SingleSyncActionCollector using the id column from the base class.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo
import ru.pelraro.logic.cmd.sync.pending.creators.FolderMoveSyncCreator

internal class FolderMoveSyncType : SyncTypeDescriptor<ChangeFolderMoveSyncInfo>(ChangeFolderMoveSyncInfo::class.java) {
    override fun getId(param: ChangeFolderMoveSyncInfo): Int = param.id
    override fun createCollector(): SyncActionFilter<ChangeFolderMoveSyncInfo> = SingleSyncActionCollector(clazz, idColumn, FolderMoveSyncCreator())
}
