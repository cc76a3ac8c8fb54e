/*
 * Describes mail-category sync records: each is identified by its id field and gathered by a
 * SingleSyncActionCollector with a fresh MailCategorySyncCreator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo
import ru.pelraro.logic.cmd.sync.pending.creators.MailCategorySyncCreator

internal class MailCategorySyncType : SyncTypeDescriptor<ChangeMailCategorySyncInfo>(ChangeMailCategorySyncInfo::class.java) {
    override fun getId(param: ChangeMailCategorySyncInfo): Int = param.id
    override fun createCollector(): SyncActionFilter<ChangeMailCategorySyncInfo> = SingleSyncActionCollector(clazz, idColumn, MailCategorySyncCreator())
}
