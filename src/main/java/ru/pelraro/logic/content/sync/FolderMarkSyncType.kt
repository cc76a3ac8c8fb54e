/*
 * Describes folder-mark sync records: each is identified by its id field and gathered by a
 * SingleSyncActionCollector using the id column from the base class.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo
import ru.pelraro.logic.cmd.sync.pending.creators.FolderMarkSyncCreator

internal class FolderMarkSyncType : SyncTypeDescriptor<ChangeFolderMarkSyncInfo>(ChangeFolderMarkSyncInfo::class.java) {
    override fun getId(param: ChangeFolderMarkSyncInfo): Int = param.id
    override fun createCollector(): SyncActionFilter<ChangeFolderMarkSyncInfo> = SingleSyncActionCollector(clazz, idColumn, FolderMarkSyncCreator())
}
