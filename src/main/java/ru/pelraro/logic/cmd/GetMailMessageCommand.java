/*
 * Loads a message's content from the local store first, and from the server only when nothing is
 * stored; it then formats, publishes and saves it. The constructor adds a SelectMailContent step,
 * and onExecuteCommand passes each finished step to a handler that adds the next one. Stored
 * content is formatted or published, and an empty selection starts the server request. Server
 * content is published and inserted, and the insert is followed by a fresh selection. The retry
 * counter, the server command and the loaded content are fields shared across these steps.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DeleteMessageCommand;
import ru.pelraro.data.cmd.database.FormatMailContentCommand;
import ru.pelraro.data.cmd.database.InsertMailContentCommand;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.ErrorReportCommand;
import ru.pelraro.data.cmd.server.MailCommandStatus;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.AccountItemParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.reporter.ReportExtras;

@LogConfig(logLevel = Level.V, logTag = "GetMailMessageCmd")
public class GetMailMessageCommand extends ServerCommandBase {

    private final static Log log = Log.getLog(GetMailMessageCommand.class);

    /**
     * Request key made of message id, folder id and the wanted content types; equality and hash
     * cover all three, comparing the type arrays element by element.
     */
    public static class Params {
        private final String messageId;
        private final String folderId;
        private final SelectMailContent.ContentType[] contentTypes;

        public Params(String messageId, String folderId, SelectMailContent.ContentType... contentTypes){
            this.messageId = messageId;
            this.folderId = folderId;
            this.contentTypes = contentTypes;
        }

        public String getFolder() {
            return folderId;
        }

        public String getMessageId() {
            return messageId;
        }

        public SelectMailContent.ContentType[] getContentTypes() {
            // Returns a copy, so callers cannot change the types held by these params.
            return Arrays.copyOf(contentTypes, contentTypes.length);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (folderId != null ? !folderId.equals(params.folderId) : params.folderId != null)
                return false;
            if (messageId != null ? !messageId.equals(params.messageId) : params.messageId != null)
                return false;
            return Arrays.equals(contentTypes, params.contentTypes);

        }

        @Override
        public int hashCode() {
            int result = folderId != null ? folderId.hashCode() : 0;
            result = 31 * result + (messageId != null ? messageId.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(contentTypes);
            return result;
        }
    }

    private final String messageId;
    private final String folder;
    private final RequestInitiator initiator;
    /**
     * Server retries made after a NO_BODY answer; the check in handleServerResult allows one, so
     * there are at most two server requests.
     */
    private int retryCount = 0;
    /**
     * Latest server request; finished steps are matched against it by identity, so it must hold
     * the command most recently added by loadContentFromServer.
     */
    private MailCommand<?, ?> serverCommand;
    private final List<SelectMailContent.ContentType> contentTypes;
    /**
     * Content received from the server, kept so handleMessageSelected can hand it to the follow-up
     * selection.
     */
    private MailMessageContent content;

    public GetMailMessageCommand(Context context, MailboxContext mailboxContext, Params params, RequestInitiator initiator) {
        super(context, mailboxContext);
        messageId = params.getMessageId();
        folder = params.getFolder();
        this.initiator = initiator;
        contentTypes = Arrays.asList(params.getContentTypes());
        addCommand(new SelectMailContent(mContext, new SelectMailContent.Params(messageId, folder, params.getContentTypes())));
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        final T result = super.onExecuteCommand(command, context);
        // Checked before the null test, so the formatter's own result, even a null one, becomes
        // this command's result.
        if (command instanceof FormatMailContentCommand) {
            setResult(command.getResult());
        } else if (result == null) {
            setResult(new MailCommandStatus.EMPTY_RESULT_ERROR());
            reportLoadError(getResult());
            return null;
        } else if (command instanceof SelectMailContent) {
            handleContentLoaded((CommandResult.Result2<MailMessageContent, Integer>) result);
        } else if (command == serverCommand) {
            handleServerResult(command, result);
        } else if (command instanceof InsertMailContentCommand) {
            handleMessageSelected((CommandResult.Result2<MailMessage, String>) result);
        }
        return result;
    }

    private void handleContentLoaded(CommandResult.Result2<MailMessageContent, Integer> result) {
        final MailMessageContent content = result.getItem();
        log.d("handleSelectMailContent isEmpty="+String.valueOf(content != null));
        if (content != null) {
            final boolean contentTextEmpty = TextUtils.isEmpty(content.getFormattedBodyHtml());
            // Formatting is done when formatted HTML was asked for or when no types were given at
            // all.
            final boolean formatBody = contentTypes.contains(SelectMailContent.ContentType.FORMATTED_HTML) || contentTypes.isEmpty();
            if (contentTextEmpty && formatBody) {
                addCommand(new FormatMailContentCommand(getContext(), content, folder));
            } else {
                publishResult(new CommandStatus.OK<>(content));
            }
        } else if (!result.isFailed() && result.getCount() == 0) {
            loadContentFromServer();
        }
    }

    private void loadContentFromServer() {
        serverCommand = getMailboxContext().getTransport().createGetMessageCommand(mContext, getMailboxContext(), messageId, initiator);
        addCommand(serverCommand);
    }

    private <T> void handleServerResult(MailCommand<?, T> command, T result) {
        if (ServerStatusChecker.statusOK(result)) {
            onContentLoaded((CommandStatus.OK<MailMessageContent>) result);
        } else if (result instanceof MailCommandStatus.NO_BODY && retryCount < 1) {
            retryLoad();
        } else if (command.getResult() instanceof MailCommandStatus.NO_MSG) {
            clearNotificationAndDelete(command);
        } else {
            setResult(new CommandStatus.ERROR<>());
            reportLoadError(getResult());
        }
    }

    /**
     * Adds an error report whose extras merge details taken from the failing result with details
     * taken from the context.
     */
    private void reportLoadError(Object result) {
        addCommand(new ErrorReportCommand(getContext(), new ErrorReportCommand.Params("cannot_load_message_content", "Not loaded message",
                ReportExtras.merge(ReportExtras.from(result),
                        ReportExtras.from(getContext())))));
    }

    private void handleMessageSelected(CommandResult.Result2<MailMessage, String> result) {
        // A failed insert turns the command into an error and reports it. Otherwise the content is
        // selected again by message id and login, with the server content passed along, and the
        // command is marked OK.
        if (result.isFailed()) {
            setResult(new CommandStatus.ERROR<>());
            reportLoadError(getResult());
        } else {
            addCommand(new SelectMailContent(mContext, new SelectMailContent.Params(messageId, getLogin()), content));
            setResult(new CommandStatus.OK<>());
        }
    }

    private void onContentLoaded(CommandStatus.OK<MailMessageContent> result) {
        // Keeps the content, publishes it at once, then adds its insert into the local store.
        content = result.getData();
        publishResult(result);
        addCommand(new InsertMailContentCommand(mContext, new InsertMailContentCommand.Params(result.getData())));
    }

    private void retryLoad() {
        retryCount++;
        loadContentFromServer();
    }

    private <T> void clearNotificationAndDelete(MailCommand<?, T> command) {
        // The NO_MSG status carries the account and message id that both the notification clearing
        // and the deletion use.
        final AccountItemParams<String> params = (AccountItemParams<String>) ((MailCommandStatus.NO_MSG) command.getResult()).getData();
        final ClearNotificationParams clearParams = new ClearNotificationParams.Builder(params.getAccount()).setMessageIds(params.getId()).build();
        NotificationHandler.from(getContext()).clearNotification(clearParams);
        addCommand(new DeleteMessageCommand(mContext, new AccountItemParams<String>(params.getId(), params.getAccount())));
    }
}
