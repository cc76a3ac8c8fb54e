/*
 * Maps each pair of send-message type and reason to a factory that builds the HTTP send command
 * for it. The constructor fills a SendCommandFactoryBuilder table once, and createSendCommand
 * looks up the factory by the type and reason in SendMessageParams and delegates to it. Every
 * factory follows the same steps: create a type-specific editable parameters object for the
 * mailbox, attach the progress callback, copy the common fields with the shared map helper, and
 * wrap the parameters in the matching command. The factories hold no state, so one instance per
 * registration serves every call.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.cmd.SendCommand;
import ru.pelraro.mailbox.cmd.attachments.AttachmentsProgress.AttachmentProgressListener;
import ru.pelraro.mailbox.cmd.ProgressCallback;
import ru.pelraro.mailbox.cmd.sendmessage.DraftEditSendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.DraftNewEditSendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.DraftReplySendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.DraftReplySendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.DraftSendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.DraftSendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.ForwardSendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.ForwardSendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.RedirectParams;
import ru.pelraro.mailbox.cmd.sendmessage.RedirectSendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.ReplySendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.ReplySendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.SendMailEditableParameters;
import ru.pelraro.mailbox.cmd.sendmessage.SendMailParametersImpl;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;

public class LegacyHttpTransport extends HttpTransport {

    /**
     * Lookup table keyed by (SendMessageType, SendMessageReason); it is filled only in the
     * constructor and read on every createSendCommand call.
     */
    private final SendCommandFactoryBuilder mSendCommandFactoryBuilder;

    public LegacyHttpTransport() {
        mSendCommandFactoryBuilder = new SendCommandFactoryBuilder();
        // Nine pairs are registered in total. A plain new mail goes to
        // SendCommandNewMailNewMailFactory, while a NEW_MAIL type with reason DRAFT goes to
        // SendCommandDraftFactory and is handled as a draft edit.
        mSendCommandFactoryBuilder.addFactory(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL, new SendCommandNewMailNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.NEW_MAIL, SendMessageReason.DRAFT, new SendCommandDraftFactory());

        mSendCommandFactoryBuilder.addFactory(SendMessageType.REPLY, SendMessageReason.NEW_MAIL, new SendCommandReplyNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.REPLY, SendMessageReason.DRAFT, new SendCommandReplyDraftFactory());

        // REDIRECT is registered only with reason NEW_MAIL; every other type here has both a
        // NEW_MAIL and a DRAFT entry.
        mSendCommandFactoryBuilder.addFactory(SendMessageType.REDIRECT, SendMessageReason.NEW_MAIL, new SendCommandRedirectNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.FORWARD, SendMessageReason.NEW_MAIL, new SendCommandForwardNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.FORWARD, SendMessageReason.DRAFT, new SendCommandForwardDraftFactory());
        // For type DRAFT the reason picks the parameters class: NEW_MAIL uses
        // DraftSendMailParameters and DRAFT uses DraftEditSendMailParameters. Both end in
        // DraftSendMessageCmd.
        mSendCommandFactoryBuilder.addFactory(SendMessageType.DRAFT, SendMessageReason.NEW_MAIL, new SendCommandDraftNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.DRAFT, SendMessageReason.DRAFT, new SendCommandDraftFactory());
    }

    /**
     * Resolves the factory from the two enum values of the params and returns the command it
     * builds, passing context, mailbox context and progress callback through unchanged. For
     * example, a REPLY with reason DRAFT reaches SendCommandReplyDraftFactory and yields a
     * DraftReplySendMessageCmd.
     */
    @Override
    public SendCommand createSendCommand(
            Context context, MailboxContext mailboxContext, SendMessageParams sendMessageParams,
            ProgressCallback<AttachmentProgressListener> progressCallback) {
        SendCommandFactoryBuilder.SendCommandFactory factory = mSendCommandFactoryBuilder.getFactory(
                sendMessageParams.getSendMessageType(), sendMessageParams.getSendMessageReason());
        return factory.createSendCommand(context, mailboxContext, sendMessageParams, progressCallback);
    }

    /**
     * Registered for type DRAFT with reason NEW_MAIL: it fills DraftSendMailParameters and wraps
     * them in DraftSendMessageCmd.
     */
    private static class SendCommandDraftNewMailFactory extends HttpSendCommandFactory {
        @Override
        public SendCommand createSendCommand(
                Context context, MailboxContext mailboxContext, SendMessageParams sendMessageParams,
                ProgressCallback<AttachmentProgressListener> progressCallback) {
            SendMailEditableParameters sendParams = new DraftSendMailParameters(mailboxContext);
            // The callback goes only into the parameters object; the command constructor never
            // receives it directly.
            sendParams.setProgressListener(progressCallback);
            map(sendMessageParams, sendParams);
            return new DraftSendMessageCmd(context, mailboxContext, sendParams);
        }
    }

    /**
     * Registered for FORWARD with reason DRAFT. It builds DraftNewEditSendMailParameters and the
     * draft command DraftSendMessageCmd, not ForwardSendMessageCmd.
     */
    private static class SendCommandForwardDraftFactory extends HttpSendCommandFactory {
        @Override
        public SendCommand createSendCommand(
                Context context, MailboxContext mailboxContext, SendMessageParams sendMessageParams,
                ProgressCallback<AttachmentProgressListener> progressCallback) {
            SendMailEditableParameters sendParams = new DraftNewEditSendMailParameters(mailboxContext);
            sendParams.setProgressListener(progressCallback);
            map(sendMessageParams, sendParams);
            return new DraftSendMessageCmd(context, mailboxContext, sendParams);
        }
    }

    /**
     * Registered for FORWARD with reason NEW_MAIL; this is the only path that builds
     * ForwardSendMessageCmd.
     */
    private static class SendCommandForwardNewMailFactory extends HttpSendCommandFactory {
        @Override
        public SendCommand createSendCommand(
                Context context, MailboxContext mailboxContext, SendMessageParams sendMessageParams,
                ProgressCallback<AttachmentProgressListener> progressCallback) {
            SendMailEditableParameters sendParams = new ForwardSendMailParameters(mailboxContext);
            sendParams.setProgressListener(progressCallback);
            map(sendMessageParams, sendParams);
            return new ForwardSendMessageCmd(context, mailboxContext, sendParams);
        }
    }

    /**
     * Registered for REDIRECT with reason NEW_MAIL, the only REDIRECT entry; it pairs
     * RedirectParams with RedirectSendMessageCmd.
     */
    private static class SendCommandRedirectNewMailFactory extends HttpSendCommandFactory {
        @Override
        public SendCommand createSendCommand(
                Context context, MailboxContext mailboxContext, SendMessageParams sendMessageParams,
                ProgressCallback<AttachmentProgressListener> progressCallback) {
            SendMailEditableParameters sendParams = new RedirectParams(mailboxContext);
            sendParams.setProgressListener(progressCallback);
            map(sendMessageParams, sendParams);
            return new RedirectSendMessageCmd(context, mailboxContext, sendParams);
        }
    }

    /**
     * Registered for REPLY with reason DRAFT. Unlike the forward-draft path, it keeps a
     * reply-specific command, DraftReplySendMessageCmd.
     */
    private static class SendCommandReplyDraftFactory extends HttpSendCommandFactory {
        @Override
        public SendCommand createSendCommand(
                Context context, MailboxContext mailboxContext, SendMessageParams sendMessageParams,
                ProgressCallback<AttachmentProgressListener> progressCallback) {
            SendMailEditableParameters sendParams = new DraftReplySendMailParameters(mailboxContext);
            sendParams.setProgressListener(progressCallback);
            map(sendMessageParams, sendParams);
            return new DraftReplySendMessageCmd(context, mailboxContext, sendParams);
        }
    }

    /**
     * Registered for REPLY with reason NEW_MAIL: ReplySendMailParameters wrapped in
     * ReplySendMessageCmd.
     */
    private static class SendCommandReplyNewMailFactory extends HttpSendCommandFactory {
        @Override
        public SendCommand createSendCommand(
                Context context, MailboxContext mailboxContext, SendMessageParams sendMessageParams,
                ProgressCallback<AttachmentProgressListener> progressCallback) {
            SendMailEditableParameters sendParams = new ReplySendMailParameters(mailboxContext);
            sendParams.setProgressListener(progressCallback);
            map(sendMessageParams, sendParams);
            return new ReplySendMessageCmd(context, mailboxContext, sendParams);
        }
    }

    /**
     * Registered twice, as separate instances, for NEW_MAIL/DRAFT and DRAFT/DRAFT, so both pairs
     * produce DraftEditSendMailParameters with DraftSendMessageCmd.
     */
    private static class SendCommandDraftFactory extends HttpSendCommandFactory {
        @Override
        public SendCommand createSendCommand(
                Context context, MailboxContext mailboxContext, SendMessageParams sendMessageParams,
                ProgressCallback<AttachmentProgressListener> progressCallback) {
            SendMailEditableParameters sendParams = new DraftEditSendMailParameters(mailboxContext);
            sendParams.setProgressListener(progressCallback);
            map(sendMessageParams, sendParams);
            return new DraftSendMessageCmd(context, mailboxContext, sendParams);
        }
    }

    /**
     * Registered for NEW_MAIL with reason NEW_MAIL: generic SendMailParametersImpl with
     * SendMessageCmd.
     */
    private static class SendCommandNewMailNewMailFactory extends HttpSendCommandFactory {
        @Override
        public SendCommand createSendCommand(Context context,
                                             MailboxContext mailboxContext, SendMessageParams sendMessageParams,
                                             ProgressCallback<AttachmentProgressListener> progressCallback) {
            SendMailEditableParameters sendParams = new SendMailParametersImpl(mailboxContext);
            sendParams.setProgressListener(progressCallback);
            map(sendMessageParams, sendParams);
            return new SendMessageCmd(context, mailboxContext, sendParams);
        }
    }

    /**
     * Common base for every factory above; it contributes only the field copy and leaves the
     * choice of parameters and command class to each subclass.
     */
    private static abstract class HttpSendCommandFactory implements SendCommandFactoryBuilder.SendCommandFactory {

        /**
         * Copies the fields shared by every send variant from the request into the editable
         * parameters, one setter per field, passing values as returned with no null or empty
         * checks. The request's login becomes the parameters' account.
         */
        protected void map(SendMessageParams sendMessageParams, SendMailEditableParameters sendParams) {
            sendParams.setSendingModeMessageId(sendMessageParams.getSendingModeMessageId());
            sendParams.setBundleMessageId(sendMessageParams.getBundleMessageId());
            sendParams.setMessageBodyPlain(sendMessageParams.getMessageBodyPlain());
            sendParams.setMessageBodyHtml(sendMessageParams.getMessageBodyHtml());
            sendParams.setSubject(sendMessageParams.getSubject());
            sendParams.setCc(sendMessageParams.getCc());
            sendParams.setBcc(sendMessageParams.getBcc());
            sendParams.setTo(sendMessageParams.getTo());
            sendParams.setFrom(sendMessageParams.getFrom());
            sendParams.setAccount(sendMessageParams.getLogin());
            // Each map call invokes createAttachmentsEditor on the request once and hands the
            // result to the parameters.
            sendParams.setAttachmentsEditor(sendMessageParams.createAttachmentsEditor());
            sendParams.setHasInlineAttaches(sendMessageParams.isHasInlineAttaches());
        }
    }
}
