/*
 * Deletes the sync records of one class by id, delegating to a CompositeDeleter and returning its
 * Int result; any SQLException propagates to the caller.
 */
package ru.pelraro.logic.content.sync

import java.sql.SQLException
import ru.pelraro.data.cmd.database.sync.base.CompositeDeleter

internal class SyncInfoDeleter(private val syncInfoClass: Class<*>) {
    @Throws(SQLException::class)
    fun deleteSyncInfos(deleter: CompositeDeleter, ids: List<Int>): Int {
        return deleter.delete(ids, syncInfoClass)
    }
}
