/*
 * Reads the queued send params from the database. For each mail it builds a command group of one
 * upload per attachment followed by the send, shows a sending notification, waits for the group's
 * result and acts on it. The command and params being sent are shared with cancel() and
 * getCurrentParams(), which other threads may call: the command is guarded by the task's lock and
 * the params field is volatile. An interrupt of the running thread cancels the current group and
 * ends the loop after that mail.
 */
package ru.pelraro.logic.sendmessage;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.server.UploadAttachmentCmd;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SaveSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectSendMessageParamsForNotifications;
import ru.pelraro.logic.cmd.sendmessage.SendMessageCmd;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends the saved mails that wait, oldest first, on the calling thread. A sent mail's params are
 * deleted, with the copies of its files; one the server refuses stays queued with an error
 * notification and is sent again at the service's next start. Mails the user cancels or opens for
 * editing meanwhile are skipped; {@link #cancel()} stops the mail being sent now.
 */
@LogConfig(logLevel = Level.D, logTag = "SendMessageTask")
class SendMessageTask {

    private static final Log LOG = Log.getLog(SendMessageTask.class);

    private final Context context;
    private final SendMessageListener listener;
    /**
     * Volatile, so getCurrentParams sees the mail being sent from another thread without taking
     * the lock.
     */
    private volatile SendMessagePersistParamsImpl currentParams;
    /**
     * Guarded by the task's lock; it is non-null only while a mail is being sent, which gives
     * cancel() something to stop.
     */
    private ServerCommandGroup command;

    SendMessageTask(Context context, SendMessageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    SendMessagePersistParamsImpl getCurrentParams() {
        return currentParams;
    }

    @SuppressWarnings("unchecked")
    void execute() {
        CommandResult.Result<SendMessagePersistParamsImpl, Long> queued =
                (CommandResult.Result) new SelectSendMessageParamsForNotifications(context).execute();
        // When the query fails, nothing is sent and the mails stay queued.
        if (!DatabaseCommand.statusOK(queued)) {
            return;
        }
        for (SendMessagePersistParamsImpl params : queued.getList()) {
            ServerCommandGroup sending = startSending(params);
            // Null means the mail is ignored: it is neither sent nor notified, and its params are
            // left as they are here.
            if (sending != null) {
                send(params, sending);
                // Cleared under the lock, so a later cancel() does not reach a group that has
                // already finished.
                synchronized (this) {
                    currentParams = null;
                    command = null;
                }
                // After cancelling, send() sets the interrupt flag again; the loop then stops and
                // the remaining mails stay queued.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
            }
        }
    }

    /**
     * The command that sends the mail, made current before the mail's ignore mark is looked at, so
     * a cancel either marks it in time or finds it current; null for an ignored mail.
     */
    private synchronized ServerCommandGroup startSending(SendMessagePersistParamsImpl params) {
        // The mailbox context is built from the login alone.
        MailboxContext mailboxContext = new BaseMailboxContext(new MailboxProfile(params.getLogin()));
        command = new ServerCommandGroup(context, mailboxContext, UploadAttachmentCmd.class, SendMessageCmd.class);
        // Each attachment's upload is added before the send command.
        for (AttachPersistInfo attach : params.getAttachInfos()) {
            command.addCommand(new UploadAttachmentCmd(context, new UploadAttachmentCmd.Params(mailboxContext, attach)));
        }
        command.addCommand(new SendMessageCmd(context, new SendMessageCmd.Params(mailboxContext, params)));
        currentParams = params;
        if (listener.isIgnoredParamsId(params.getId())) {
            currentParams = null;
            command = null;
        }
        return command;
    }

    private void send(SendMessagePersistParamsImpl params, ServerCommandGroup sending) {
        // A draft reason selects the draft titles for both the sending and the error notification.
        NotificationOptions options = NotificationOptions.builder()
                .setDraft(params.getSendMessageReason() == SendMessageReason.DRAFT)
                .build();
        listener.showNotification(params, NotificationType.SENDING, options);
        Object status;
        try {
            // Blocks the calling thread until the group ends.
            status = sending.execute(Arbiter.from(context)).get();
        } catch (CancellationException e) {
            // A cancelled group leaves status null, so no error notification follows and the
            // params are not deleted.
            status = null;
        } catch (InterruptedException e) {
            // The group is cancelled and the interrupt flag set again, so execute() sees it and
            // stops.
            sending.cancel();
            Thread.currentThread().interrupt();
            status = null;
        } catch (ExecutionException e) {
            LOG.e("Sending failed", e.getCause());
            // An exception inside the group becomes an error status, which leads to the error
            // notification below.
            status = new CommandStatus.ERROR<>(e.getCause());
        }
        NotificationHeader header = NotificationHeader.from(params);
        // The sending and waiting notifications are removed whatever the outcome.
        listener.cancelNotifications(header.getUniqMessageId(), header.getLogin(), true,
                NotificationType.SENDING, NotificationType.WAITING);
        if (NetworkCommand.statusOK(status)) {
            new DeleteSendMessageParamsCmd(context, params.getId()).execute();
            for (AttachPersistInfo attach : params.getAttachInfos()) {
                // Only files lying directly in the attaches directory are deleted; attachments at
                // any other path stay in place.
                if (SaveSendMessageParamsCmd.getAttachesDir(context).equals(new File(attach.getPath()).getParentFile())) {
                    new File(attach.getPath()).delete();
                }
            }
        } else if (status != null && !sending.isCancelled()) {
            // Reached for a non-OK status from a group that was not cancelled; the params are
            // kept.
            LOG.w("Mail not sent: " + status);
            listener.showNotification(params, NotificationType.ERROR, options);
        }
    }

    /**
     * Shares the lock with startSending, so it either sees the new group or runs before that group
     * exists; with no group it does nothing.
     */
    synchronized void cancel() {
        if (command != null) {
            command.cancel();
        }
    }
}
