package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;

import com.firebase.jobdispatcher.m;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.auth.AuthAccountStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.MailRequestFactory;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.SyncCmd;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.serverapi.request.RequestArbitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OfflineSyncTaskService")
public class OfflineSyncTaskService extends AbstractJobService {

    @Override
    protected int runJob(m params) {
        final Account account = params.b().getParcelable("bundle_account");
        // An account in the job extras is required. Without one, runJob throws.
        if (account == null) {
            throw new IllegalArgumentException(
                    "task cannot be executed without account");
        }
        final BaseMailboxContext mailboxContext = createMailboxContext(account);
        final SyncCmd syncCmd = buildSyncRequest(params.b(), mailboxContext);
        // An unrecognised sync type yields null, and then nothing is submitted.
        if (syncCmd != null) {
            Future<?> future = RequestArbitor.from(getApplicationContext()).submit(syncCmd);
            try {
                future.get();
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
            } catch (CancellationException e) {
            }
        }
        return 0;
    }

    private SyncCmd buildSyncRequest(Bundle extras, MailboxContext mailboxContext) {
        SyncCmd syncCmd = null;
        // The sync type defaults to messages when the extra is missing.
        String syncType = extras.getString("sync_type_extra",
                "sync_type_messages");
        final MailRequestFactory requestFactory = MailRequestFactory.from(getApplicationContext()).withInitiator(
                RequestInitiator.BACKGROUND);
        if ("sync_type_threads".equals(syncType)) {
            // Defaults to folder 0 when no folder is given.
            long folderId = extras.getLong("sync_folder_extra", 0);
            syncCmd = requestFactory.loadThreads(new LoadMailsParams<Long>(mailboxContext, folderId, 0, 60));
        } else if ("sync_type_messages".equals(syncType)) {
            syncCmd = requestFactory.loadMails(new LoadMailsParams<Long>(mailboxContext, mailboxContext.getFolderId(), 0, 0));
        } else if ("sync_type_push_messages".equals(syncType)) {
            syncCmd = requestFactory.syncPushMessages(mailboxContext);
        } else if ("sync_type_push_threads".equals(syncType)) {
            syncCmd = requestFactory.syncPushThreads(mailboxContext);
        }
        return syncCmd;
    }

    private BaseMailboxContext createMailboxContext(Account account) {
        MailboxProfile profile = new MailboxProfile(account.name, null);
        AuthAccountStore accountsStore = Authenticator.from(getApplicationContext());
        String profileType = accountsStore.getAccountData(account, "type");
        // An empty stored type or transport falls back to its default.
        profile.setType(TextUtils.isEmpty(profileType) ? Authenticator.Type.getDefaultType() : Authenticator.Type.valueOf(profileType));
        String transportType = accountsStore.getAccountData(account, "transport_type");
        // switchTransport returns the profile that is used from here on.
        profile = profile.switchTransport(TextUtils.isEmpty(transportType) ? MailboxProfile.DEFAULT_TRANSPORT_TYPE : MailboxProfile.TransportType.valueOf(transportType));
        BaseMailboxContext baseMailboxContext = new BaseMailboxContext(profile);
        baseMailboxContext.setFolder(0L);
        return baseMailboxContext;
    }
}
