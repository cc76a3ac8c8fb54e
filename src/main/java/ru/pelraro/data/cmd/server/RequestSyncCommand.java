package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Asks the system to run the sync adapter of the authority for the account with the options.
 */
public class RequestSyncCommand extends MailCommand<RequestSyncCommand.Params, CommandStatus<?>> {

    public RequestSyncCommand(Context context, Params params) {
        super(params);
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        Params params = getParams();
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
