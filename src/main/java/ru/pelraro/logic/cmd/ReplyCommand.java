/*
 * Replies to a message by first loading the original and then building and queuing a send command.
 * The constructor queues GetMailMessageCommand. When that command succeeds with non-null content,
 * onExecuteCommand fills SendMessagePersistParamsImpl with the reply type, quoted body, reply-to
 * recipient, sender login and prefixed subject, then appends SendMessageCmd, so sending always
 * follows a successful load.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import aol.mail.login.app.R;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageCmd;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.newmail.QuoteFormatter;
import ru.pelraro.util.SubjectPrefixer;

public class ReplyCommand extends ServerCommandBase {

    /**
     * Id of the message being answered; it becomes the sending-mode message id in the send params.
     */
    private final String messageId;
    /**
     * HTML placed in front of the quoted body unchanged, without escaping.
     */
    private final String headerHtml;

    public ReplyCommand(Context context, MailboxContext contextProfile, String messageId, String headerHtml) {
        super(context, contextProfile);
        this.messageId = messageId;
        this.headerHtml = headerHtml;
        GetMailMessageCommand.Params params = new GetMailMessageCommand.Params(messageId, getLogin());
        addCommand(new GetMailMessageCommand(context, contextProfile, params, RequestInitiator.MANUAL));
    }

    @CheckForNull
    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext contextCommand) {
        T result = super.onExecuteCommand(command, contextCommand);
        if (command instanceof GetMailMessageCommand) {
            GetMailMessageCommand getMailMessageCommand = (GetMailMessageCommand) command;
            // A failed load or a null message queues no send command; the load's result is still
            // returned unchanged.
            if (getMailMessageCommand.isSuccessful()) {
                MailMessageContent message = ((CommandStatus.OK<MailMessageContent>) command.getResult()).getData();
                if (message != null) {
                    MailboxContext mailboxContext = getMailMessageCommand.getMailboxContext();
                    // Login of the mailbox the message was loaded through, used both for quoting
                    // and as the sending account.
                    String myMail = mailboxContext.getProfile().getLogin();
                    SendMessagePersistParamsImpl paramsImpl = SendMessagePersistParamsImpl.createInstance();
                    paramsImpl.setSendMessageType(SendMessageType.REPLY);
                    paramsImpl.setSendMessageReason(SendMessageReason.NEW_MAIL);
                    paramsImpl.setSendingModeMessageId(messageId);
                    // The quoted text is plain text; the Html.toHtml call below escapes characters
                    // such as < and & in it.
                    String body = QuoteFormatter.format(getContext(), message, myMail);
                    // headerHtml goes before the quoted body, and only the body is converted
                    // with Html.toHtml.
                    paramsImpl.setMessageBodyHtml(headerHtml + Html.toHtml(new SpannableString(body)));
                    // The recipient is the original's reply-to address; the login is the
                    // user's own account.
                    paramsImpl.setTo(message.getReplyTo());
                    paramsImpl.setLogin(myMail);
                    // withSubjectIfEmpty supplies a string resource for an empty original subject
                    // before addReplyPrefix is applied.
                    paramsImpl.setSubject(new SubjectPrefixer(message.getSubject())
                            .withSubjectIfEmpty(getContext().getString(R.string.mailbox_mailmessage_empty_subject))
                            .addReplyPrefix().getSubject());
                    // The send command uses the mailbox context taken from the load command, not
                    // the one passed to the constructor.
                    MailCommand<?, ?> sendCommand = new SendMessageCmd(getContext(),
                            new SendMessageCmd.Params(mailboxContext, paramsImpl));
                    addCommand(sendCommand);
                }
            }
        }
        return result;
    }
}
