/*
 * Adapts a cache loader and server requests to the ItemOperations interface. Single-item loads go
 * straight to the Loader2 delegate. Page and range loads each wrap a request builder from the
 * CrudDataSource in an AccessAction, which runs only when the AccessSource invokes it with a
 * callback holder. Request outcomes return through HandlerAdapter and ListenerAdapter, which turn
 * a received id into a plain success and pass errors through unchanged.
 */
package ru.pelraro.logic.content

import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.cache.Loader2

internal class CachedContentLoader<T, ID, R>(
        private val accessor: AccessSource,
        private val entityManager: CrudDataSource<T, ID>,
        private val dataManager: DataManager,
        private val cacheLoaderDelegate: Loader2<ID, R>
) : ItemOperations<ID, R> {
    override fun getProjection(): Array<String> = cacheLoaderDelegate.contentTypes

    override fun loadWithCallback(key: ID, force: Boolean, index: Int, listener: ItemOperations.ResultCallback2<R>) {
        // The listener's onResult is passed as a function reference, so the delegate reports
        // results directly without an adapter object.
        cacheLoaderDelegate.load(key, force, index, listener::onResult)
    }

    override fun loadPage(loadFrom: ID, limit: Int, refresh: Boolean, listener: ItemOperations.ErrorCallback) {
        val action = object : AccessAction {
            override fun access(callback: AccessCallBackHolder) {
                // Each setter returns the same builder; set one by one, as the Kotlin compiler fails on a long chain of
                // its captured self-type.
                entityManager.countFor(loadFrom).apply {
                        withAccessCallBack(callback)
                        withCallback(newHandler(listener))
                        // A refresh tags the request as manually initiated; otherwise it is a
                        // standard request.
                        withInitiator(if (refresh) RequestInitiator.MANUAL else RequestInitiator.STANDARD)
                        // The flag is computed when the AccessSource runs the action, not when
                        // loadPage is called.
                        withFlag(hasNewEmails())
                        withLimit(limit)
                }.execute()
            }
        }
        accessor.access(action)
    }

    private fun hasNewEmails(): Boolean {
        // A missing login becomes an empty string, and a missing thread for the selected folder
        // counts as no new emails.
        val currentLogin = dataManager.currentLogin ?: ""
        return dataManager.storage
                .findThread(currentLogin, dataManager.selectedFolderId)
                ?.let { it.newEmailsCount > 0 } ?: false

    }

    override fun loadRange(id: ID, position: Int, range: Int, listener: ItemOperations.ErrorCallback) {
        val action = object : AccessAction {
            override fun access(callback: AccessCallBackHolder) {
                entityManager.updateFlags(id, position).apply {
                        withAccessCallBack(callback)
                        withCallback(newHandler(listener))
                        // Range loads are always tagged as manual, whatever the caller passes.
                        withInitiator(RequestInitiator.MANUAL)
                        withLimit(range)
                }.execute()
            }

        }
        accessor.access(action)
    }

    private fun newHandler(listener: ItemOperations.ErrorCallback): DataManager.ResultHandler<DataManager.HeaderEventCallback> =
            HandlerAdapter(listener)

    private class HandlerAdapter(private val listener: ItemOperations.ErrorCallback) : DataManager.ResultHandler<DataManager.HeaderEventCallback> {
        override fun handle(result: DataManager.ValueCallback2<DataManager.HeaderEventCallback>) {
            result.onValue(ListenerAdapter(listener))
        }
    }

    private class ListenerAdapter(private val listener: ItemOperations.ErrorCallback) : DataManager.HeaderEventCallback {
        /**
         * The received id is discarded; the listener only learns that the request succeeded.
         */
        override fun onIdReceived(id: Long) {
            listener.onSuccess()
        }

        override fun onError(error: HeaderEventError, flag: Boolean) {
            listener.onError(error, flag)
        }
    }
}
