/*
 * Turns a finished mail command into a single outcome for an optional result handler, then signals
 * that the sync is complete. resolveStatus picks the relevant status, looking inside command
 * groups for the CheckNewCommand entry. dispatchResult then does one of three things: it hands on
 * the result holder's id, asks the data manager to reconnect, or maps the status to a
 * HeaderEventError through resolveError.
 */
package ru.pelraro.logic.content.impl

import ru.pelraro.data.cmd.server.CommandWrapper
import ru.pelraro.data.cmd.server.MailCommandStatus
import ru.pelraro.logic.cmd.CheckNewBase
import ru.pelraro.logic.cmd.CheckNewCommand
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.DataManager.HeaderEventCallback
import ru.pelraro.logic.content.HeaderEventError
import ru.pelraro.mailbox.cmd.CommandCallback
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailCommand
import ru.pelraro.network.NetworkCommandStatus

class CommandResultHandler(
    private val dataManager: DataManager,
    private val callback: DataManager.ResultHandler<HeaderEventCallback>?,
    private val syncCompleteListener: DataManager.CompletedCallback) : CommandCallback {

    /**
     * The completion listener fires after dispatch on every call, even when callback is null or a
     * reconnect was requested.
     */
    override fun onCommandCompleted(command: MailCommand<*, *>) {
        callback?.run { dispatchResult(this, command) }
        syncCompleteListener.onCompleted()
    }

    private fun dispatchResult(
        handler: DataManager.ResultHandler<HeaderEventCallback>,
        command: MailCommand<*, *>
    ) {
        val status = resolveStatus(command)
        // NOT_MODIFIED is left out here, so it reaches the error branch and reports
        // HeaderEventError.NOT_MODIFIED; a null status ends up there as NULL.
        if (status is CommandStatus.OK<*> && status !is CommandStatus.NOT_MODIFIED<*>) {
            // The data of an OK status must be a ResultCheckNewHolder, or this cast throws
            // ClassCastException.
            val holder = status.data as CheckNewBase.ResultCheckNewHolder<*, *>
            val callback = ResultHolderCallback(holder)
            handler.handle(callback)
        } else if (status is MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
            // A missing folder reaches no handler; only a reconnect happens.
            dataManager.reconnect()
        } else {
            val error = resolveError(status)
            val callback = object : DataManager.ValueCallback2<HeaderEventCallback> {
                // isOnline is read when the handler runs this callback, not when the error is
                // resolved.
                override fun onValue(ae: HeaderEventCallback) {
                    ae.onError(error, dataManager.isOnline)
                }
            }
            handler.handle(callback)
        }
    }

    /**
     * Cancellation wins over any stored result. Null is returned only when a group has no
     * CheckNewCommand entry.
     */
    private fun resolveStatus(command: MailCommand<*, *>): CommandStatus<*>? {
        return if (command.isCancelled()) {
            CommandStatus.CANCELLED<CommandStatus<*>>()
        } else when (command) {
            is CommandGroup ->
                // wrapped commands are unwrapped before their type is checked
                command.commandResults.entries.firstOrNull { it.key.let {
                    if(it is CommandWrapper<*>) it.command else it
                } is CheckNewCommand }?.let { it.value as CommandStatus<*> }
            else -> command.result as CommandStatus<*>
        }
    }

    /**
     * Specific statuses are tested before CommandStatus.ERROR, so a subclass of ERROR listed above
     * keeps its own value; unlisted statuses map to UNDEFINED.
     */
    private fun resolveError(status: CommandStatus<*>?) = when (status) {
        null -> HeaderEventError.NULL
        is CommandStatus.CANCELLED<*> -> HeaderEventError.CANCELED
        is CommandStatus.NOT_MODIFIED<*> -> HeaderEventError.NOT_MODIFIED
        is CommandStatus.NOT_EXECUTED<*> -> HeaderEventError.NO_EXECUTED
        is NetworkCommandStatus.FOLDER_ACCESS_DENIED -> HeaderEventError.FOLDER_ACCESS_DENIED
        is MailCommandStatus.IMAP_ACTIVATION_NOT_READY -> HeaderEventError.IMAP_ACTIVATION_NOT_READY
        is NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED -> HeaderEventError.ERROR_RETRY_LIMIT_EXCEEDED
        is CommandStatus.ERROR<*> -> HeaderEventError.ERROR
        else -> HeaderEventError.UNDEFINED
    }
}
