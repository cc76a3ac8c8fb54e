package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.sync.DirectIntentReceiver;
import ru.pelraro.sync.OfflineSyncTaskService;

/**
 * Asks the system to run the sync adapter of the authority for the account with the options. The
 * offline sync ({@code <package>.offline}) has no sync adapter: it is the job
 * {@link OfflineSyncTaskService}, which {@link DirectIntentReceiver} starts with the account and
 * the options as the job's extras, retried with a growing delay while it asks to be.
 */
public class RequestSyncCommand extends MailCommand<RequestSyncCommand.Params, CommandStatus<?>> {

    private final Context appContext;

    public RequestSyncCommand(Context context, Params params) {
        super(params);
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        Params params = getParams();
        if ((appContext.getPackageName() + ".offline").equals(params.authority)) {
            Bundle extras = new Bundle(params.options);
            extras.putParcelable("bundle_account", params.account);
            appContext.startService(new Intent(appContext, DirectIntentReceiver.class)
                    .putExtra("extra_service_class", OfflineSyncTaskService.class.getName())
                    .putExtra("extra_service_tag", params.authority + "/" + params.account.name)
                    .putExtra("extra_retry_policy", 1)
                    .putExtra("extra_extras", extras));
            return new CommandStatus.OK<>();
        }
        ContentResolver.requestSync(params.account, params.authority, params.options);
        return new CommandStatus.OK<>();
    }

    public static class Params {

        private final Account account;
        private final String authority;
        private final Bundle options;

        public Params(Account account, String authority, Bundle options) {
            this.account = account;
            this.authority = authority;
            this.options = options;
        }
    }
}
