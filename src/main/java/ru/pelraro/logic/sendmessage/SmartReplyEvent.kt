/*
 * Service event for a smart reply picked from a notification. When the service grants access, it
 * optionally marks the original message read for the given account and then sends the reply
 * through SmartReplyEmailSender. Equality and hash cover only account, message id and reply text,
 * so two events for the same reply compare equal even with a different service, context or data
 * manager.
 */
package ru.pelraro.logic.sendmessage

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.cmd.MarkOperation
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.EditorFactory
import ru.pelraro.mailapp.service.MailServiceImpl
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "SmartReplyEvent", logLevel = Level.D)
class SmartReplyEvent(
    service: MailServiceImpl,
    val context: Context,
    val dataManager: DataManager,
    val account: String,
    val msgId: String,
    val reply: String) : MailServiceImpl.BaseServiceEvent(service) {

    companion object {
        private val log = Log.getLog(SmartReplyEvent::class.java)
    }

    @Throws(AccessibilityException::class)
    override fun access(accessCallBackHolder: AccessCallBackHolder) {
        log.d("Access started in SmartReplyEvent")
        val locator = ConfigurationRepository.from(context)

        // Only the read mark depends on this flag; sendReply below runs either way.
        if (locator.configuration.notificationSmartReplies.isMarkAsReadEnabled()) {
            // The editor targets only msgId, uses the account's own profile, and works on the
            // service data manager's selected folder without an access check. Its chain ends with
            // UNREAD_UNSET, and this event is registered as its callback.
            EditorFactory.MailsEditorFactory(arrayOf(msgId), emptyList())
                    .edit(service.dataManager)
                    .withCustomProfile(MailboxProfile(account, null))
                    .withCallback(this)
                    .withAccessCallBack(accessCallBackHolder)
                    .withoutAccessCheck(service.dataManager.selectedFolderId)
                    .withMarkOperation(MarkOperation.UNREAD_UNSET)
        }

        sendReply()
        log.d("Access finished in SmartReplyEvent")
    }

    private fun sendReply() {
        val emailSender = SmartReplyEmailSender(context, dataManager, account, msgId, reply)
        emailSender.send()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means an instance of a subclass never equals a plain
        // SmartReplyEvent.
        if (other?.javaClass != javaClass) return false

        other as SmartReplyEvent
        return account == other.account && msgId == other.msgId && reply == other.reply
    }

    override fun hashCode(): Int {
        // Combines the same three fields that equals compares with the usual 31 multiplier, so
        // events that are equal always hash alike.
        var result = account.hashCode()
        result = 31 * result + msgId.hashCode()
        result = 31 * result + reply.hashCode()
        return result;
    }
}
