package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Prefetches a folder: loads its page of mails through the shared batch status
 * ({@link BatchStatusLoadCommand}) and then the content of each of its mails that has the asked
 * status, into the database, so that the mail opens without another request. A failed load of
 * the page loads no content.
 */
@LogConfig(logLevel = Level.D, logTag = "PrefetchSmartCommand")
public class PrefetchSmartCommand extends MailCommandBase {

    private static final Log LOG = Log.getLog(PrefetchSmartCommand.class);

    /**
     * The status bit of the mails whose content is loaded: unread.
     */
    private static final long STATUS_UNREAD = 1L;

    private final Context context;
    private final Params params;
    private final RequestInitiator requestInitiator;

    public PrefetchSmartCommand(Context context, Params params, RequestInitiator requestInitiator) {
        this.context = context;
        this.params = params;
        this.requestInitiator = requestInitiator;
        addCommand(new BatchStatusLoadCommand(context, params, requestInitiator, params.getBatchStatusCommand()));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof BatchStatusLoadCommand) {
            if (result instanceof CommandStatus.OK && !(result instanceof CommandStatus.NOT_MODIFIED)) {
                loadContents((CheckNewBase.ResultCheckNewHolder<?, ?>) ((CommandStatus.OK<?>) result).getData());
            } else {
                LOG.d("No page of folder " + params.getContainerId() + " to prefetch: " + result);
            }
        }
        return result;
    }

    private void loadContents(CheckNewBase.ResultCheckNewHolder<?, ?> page) {
        MailboxContext mailboxContext = params.getMailboxContext();
        for (Object item : page.getItems()) {
            MailMessage mail = (MailMessage) item;
            if (mail.getFolderId() == params.getContainerId() && hasStatus(mail)) {
                addCommand(new LoadMessageContentCommand(this.context, mailboxContext,
                        new LoadMessageContentCommand.Params(mail.getId(), params.getAccount()), requestInitiator));
            }
        }
    }

    private boolean hasStatus(MailMessage mail) {
        return (params.getStatus() & STATUS_UNREAD) == 0 || mail.isUnread();
    }

    /**
     * The folder's page and the status bits of the mails whose content is loaded (1: unread),
     * with the batch status command the folders of one prefetch share.
     */
    public static class Params extends LoadMailsParams<Long> {

        private final long status;
        private final BatchSmartStatusCommand batchStatusCommand;

        public Params(MailboxContext mailboxContext, Long folderId, int offset, int limit, long status,
                      BatchSmartStatusCommand batchStatusCommand) {
            super(mailboxContext, folderId, offset, limit);
            this.status = status;
            this.batchStatusCommand = batchStatusCommand;
        }

        public long getStatus() {
            return status;
        }

        public BatchSmartStatusCommand getBatchStatusCommand() {
            return batchStatusCommand;
        }
    }
}
