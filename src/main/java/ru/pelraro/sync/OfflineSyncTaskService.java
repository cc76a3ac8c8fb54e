/*
 * Syncs one account in the background. runJob reads bundle_account from params.b() and builds a
 * mailbox context for that account. It pushes local changes with four commands in turn, then
 * builds a load command from sync_type_extra, waits for it and reports the outcome as 0 or 1. An
 * interrupted or failed load gives 1, while success, cancellation or an unknown sync type gives 0.
 * Only a push-message sync that loads normally runs the notification task.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;

import com.firebase.jobdispatcher.m;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncChangedMailsCommand;
import ru.pelraro.logic.cmd.SyncMarkedMailsCommand;
import ru.pelraro.logic.cmd.sync.pending.SendPendingSyncActionsCommand;
import ru.pelraro.logic.cmd.SyncMovedMailsCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.sync.SyncController;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ShowNotificationTask;

@LogConfig(logLevel = Level.D, logTag = "OfflineSyncTaskService")
public class OfflineSyncTaskService extends AbstractJobService {

    @Override
    protected int runJob(m params) {
        // A job without bundle_account fails here, before any change is sent.
        final Account account = params.b().getParcelable("bundle_account");
        if (account == null) {
            throw new IllegalArgumentException(
                    "task cannot be executed without account");
        }
        final BaseMailboxContext mailboxContext = createMailboxContext(account);
        sendChanges(mailboxContext);
        final MailCommand<?, ?> syncCmd = buildSyncRequest(params.b(), mailboxContext);
        ShowNotificationTask notification = new ShowNotificationTask(getApplicationContext(), account.name, 0L);
        if (syncCmd != null) {
            Future<?> future = syncCmd.execute(Arbiter.from(getApplicationContext()));
            try {
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // A failed sync asks the dispatcher to retry the job.
                return 1;
            } catch (ExecutionException e) {
                return 1;
            } catch (CancellationException e) {
                // A cancelled load is not retried and shows no notification.
                return 0;
            }
            if ("sync_type_push_messages".equals(params.b().getString("sync_type_extra"))) {
                notification.run();
            }
        }
        return 0;
    }

    /**
     * The changes made on the device (moves, deleted mails, marks, meta threads' pending actions) go to the server before the load; what
     * fails stays marked for the next sync.
     */
    private void sendChanges(MailboxContext mailboxContext) {
        // Each get() waits for its command, so the four run one after another in this order. The
        // first failure or interrupt skips the rest, and runJob still goes on to the load.
        try {
            new SyncChangedMailsCommand(getApplicationContext(), mailboxContext).execute(Arbiter.from(getApplicationContext())).get();
            new SyncMovedMailsCommand(getApplicationContext(), mailboxContext).execute(Arbiter.from(getApplicationContext())).get();
            new SyncMarkedMailsCommand(getApplicationContext(), mailboxContext).execute(Arbiter.from(getApplicationContext())).get();
            new SendPendingSyncActionsCommand(getApplicationContext(), mailboxContext).execute(Arbiter.from(getApplicationContext())).get();
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            if (e instanceof InterruptedException) {
                // Restoring the interrupt flag lets the wait on the load in runJob see the
                // interrupt, and runJob then returns 1.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * With no sync type the default is messages. Threads load the folder in sync_folder_extra, or
     * 0 if absent. Messages and push messages load the profile's folder, which
     * createMailboxContext sets to 0, and push threads use syncThreads. Any other type gives null,
     * so runJob skips the load and returns 0.
     */
    private MailCommand<?, ?> buildSyncRequest(Bundle extras, MailboxContext mailboxContext) {
        MailCommand<?, ?> syncCmd = null;
        String syncType = extras.getString("sync_type_extra",
                "sync_type_messages");
        final SyncController requestFactory = SyncController.from(getApplicationContext()).withInitiator(
                RequestInitiator.BACKGROUND);
        if ("sync_type_threads".equals(syncType)) {
            long folderId = extras.getLong("sync_folder_extra", 0);
            syncCmd = requestFactory.loadThreads(new LoadMailsParams<Long>(mailboxContext, folderId, 0, 60));
        } else if ("sync_type_messages".equals(syncType)) {
            syncCmd = requestFactory.loadMessages(new LoadMailsParams<Long>(mailboxContext, mailboxContext.getProfile().getFolderId(), 0, 0));
        } else if ("sync_type_push_messages".equals(syncType)) {
            syncCmd = requestFactory.loadMessages(new LoadMailsParams<Long>(mailboxContext, mailboxContext.getProfile().getFolderId(), 0, 0));
        } else if ("sync_type_push_threads".equals(syncType)) {
            syncCmd = requestFactory.syncThreads(new LoadMailsParams<Long>(mailboxContext, mailboxContext.getProfile().getFolderId(), 0, 60));
        }
        return syncCmd;
    }

    /**
     * Type and transport come from the account's user data, with defaults when empty, and valueOf
     * throws IllegalArgumentException for an unknown stored name. switchTransport returns the
     * profile used from then on, and its folder is set to 0.
     */
    private BaseMailboxContext createMailboxContext(Account account) {
        MailboxProfile profile = new MailboxProfile(account.name, null);
        AccountDataStore accountsStore = Authenticator.from(getApplicationContext());
        String profileType = accountsStore.getUserData(account, "type");
        profile.setType(TextUtils.isEmpty(profileType) ? Authenticator.Type.getDefaultType() : Authenticator.Type.valueOf(profileType));
        String transportType = accountsStore.getUserData(account, "transport_type");
        profile = profile.switchTransport(TextUtils.isEmpty(transportType) ? MailboxProfile.DEFAULT_TRANSPORT_TYPE : MailboxProfile.TransportType.valueOf(transportType));
        BaseMailboxContext baseMailboxContext = new BaseMailboxContext(profile);
        baseMailboxContext.getProfile().setFolderId(0L);
        return baseMailboxContext;
    }
}
