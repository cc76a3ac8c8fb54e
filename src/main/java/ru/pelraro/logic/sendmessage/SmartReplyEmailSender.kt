/*
 * Sends a smart reply chosen from a notification without opening the composer. send fetches the
 * original message with GetMailMessageCommand and observes the result on the main thread. On an OK
 * status, the callback builds reply persist params from the fetched content and saves them through
 * the DataManager, passing this object as the result handler. The DataManager then calls handle,
 * whose success callback starts SendMailService with the saved params. A non-OK or failed fetch
 * only logs and shows a toast.
 */
package ru.pelraro.logic.sendmessage

import android.content.Context
import android.widget.Toast
import aol.mail.login.app.R
import ru.pelraro.arbiter.Arbiter
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.data.entities.SendMessagePersistParamsImpl
import ru.pelraro.logic.cmd.GetMailMessageCommand
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason
import ru.pelraro.logic.cmd.sendmessage.SendMessageType
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.mailbox.cmd.CommandExecutors
import ru.pelraro.mailbox.cmd.CommandObservable
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.ui.fragments.mailbox.newmail.BodyBuilder
import ru.pelraro.ui.fragments.mailbox.newmail.FilledWithWebViewMailFragment
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory
import ru.pelraro.util.SubjectPrefixer
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "SmartChoicesEmailSender", logLevel = Level.D)
class SmartReplyEmailSender(val context: Context,
                            private val dataManager: DataManager,
                            private val account: String,
                            private val msgId: String,
                            private val reply: String) : DataManager.ResultHandler<DataManager.SendMessageCallback> {
    companion object {
        private val log = Log.getLog(SmartReplyEmailSender::class.java)
    }

    /**
     * One factory both builds the HTML body and supplies the htmlBodyFactory name stored in the
     * params, so the stored name matches the factory that produced the HTML.
     */
    private val bodyFactory =
            HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY

    override fun handle(call: DataManager.ValueCallback2<DataManager.SendMessageCallback>) {
        call.onValue(object : DataManager.SendMessageCallback {
            override fun onSuccess(params: SendMessagePersistParamsImpl?) {
                SendMailService.start(context.applicationContext, params)
            }

            override fun onFailed() {}
        })
    }

    fun send() {
        // If execute returns null, nothing is observed, so no callback, toast or save follows.
        startRequest()?.observe(CommandExecutors.mainThread(), RequestCallback())
    }

    private fun startRequest(): CommandObservable<Any>? {
        val params = GetMailMessageCommand.Params(msgId, account)
        val mailboxContext = BaseMailboxContext(MailboxProfile(account))
        val getMailMessageCommand = GetMailMessageCommand(context, mailboxContext, params, RequestInitiator.MANUAL)
        return getMailMessageCommand.execute(Arbiter.from(context))
    }

    private fun buildPersistParams(mailMessageContent: MailMessageContent): SendMessagePersistParamsImpl {
        val result = SendMessagePersistParamsImpl.createInstance()
        result.from = account
        // The reply goes to the original's replyTo, and cc and bcc are cleared, so no one else
        // gets a copy.
        result.to = mailMessageContent.replyTo
        result.login = account
        result.cc = ""
        result.bcc = ""
        // An empty original subject is first replaced by the localized empty-subject text, so the
        // reply prefix is always added to non-empty text.
        result.subject = SubjectPrefixer(mailMessageContent.subject)
                .withSubjectIfEmpty(context.getString(R.string.mailbox_mailmessage_empty_subject))
                .addReplyPrefix()
                .subject

        // The plain body is built first and then fed into the HTML body, so both forms carry the
        // same reply text.
        val bodyPlain = FilledWithWebViewMailFragment.buildPlainBody(context, reply, account)
        result.messageBodyPlain = bodyPlain
        val bodyHtml = buildBodyHtml(bodyPlain, mailMessageContent)
        result.messageBodyHtml = bodyHtml
        result.sendDate = 0
        result.htmlBodyFactory = bodyFactory.name
        result.transactionCategory = MailItemTransactionCategory.NO_CATEGORIES
        // Smart-reply-stage messages get the stage choice type; all others get the normal
        // smart-reply choice type.
        result.sendMessageType = if (mailMessageContent.isSmartReplyStage)
            SendMessageType.STAGE_SMART_REPLY_CHOICE
        else
            SendMessageType.SMART_REPLY_CHOICE
        result.sendMessageReason = SendMessageReason.NEW_MAIL
        // The original msgId is stored as the sending-mode id, which ties the saved reply to the
        // message it answers.
        result.sendingModeMessageId = msgId
        return result
    }


    private fun buildBodyHtml(bodyPlain: String, mailMessageContent: MailMessageContent): String {
        // Attachment info is derived from the fetched original through the factory's own header
        // factory.
        val attachInfo = HtmlBodyFactory.AttachInfo.of(bodyFactory.headerFactory.createAttachInfo(context, mailMessageContent))
        val resources = context.resources
        return bodyFactory.getBodyHtml(
                context,
                HtmlBodyFactory.PlainBody.of(bodyPlain),
                account,
                account,
                mailMessageContent as BodyBuilder,
                attachInfo,
                true)
    }

    private inner class RequestCallback : CommandObservable.CommandCallback<Any> {

        override fun onDone(value: Any?) {
            // Any other status, including null, goes to onError with no exception, so it logs and
            // toasts just like a thrown failure.
            if (value is CommandStatus.OK<*>) {
                val mailMessageContent = value.data as MailMessageContent
                val params = buildPersistParams(mailMessageContent)
                // Passing the outer instance makes handle the receiver of the save result, and
                // that callback is what starts the actual send.
                dataManager.saveMessage(params, this@SmartReplyEmailSender)
            } else {
                onError(null)
            }
        }

        override fun onError(exception: Exception?) {
            log.e("Failed to get mail message content", exception)
            // Shown from the callback observed on the main-thread executor, so the Toast is
            // created on the main thread.
            Toast.makeText(context, R.string.failed_to_send_message_from_notification, Toast.LENGTH_LONG).show()
        }

        override fun onCancelled() {}
    }
}
