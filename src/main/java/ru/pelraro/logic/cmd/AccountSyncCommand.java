package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.data.cmd.server.UserProfileRequestCommand;
import ru.pelraro.logic.content.MailboxContext;

/**
 * The periodic sync of an account: its profile (names, phone) is loaded again from the server and
 * kept with the account.
 */
public class AccountSyncCommand extends ServerCommandBase {

    public AccountSyncCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        addCommand(new UserProfileRequestCommand(context, new ServerCommandEmailParams(mailboxContext)));
    }
}
