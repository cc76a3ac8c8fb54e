package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;

/**
 * The data manager's name of the message content load: {@link GetMailMessageCommand} (params of
 * message id, login and content types), told whether it ended OK.
 */
public class LoadMessageContentCommand extends GetMailMessageCommand {

    public LoadMessageContentCommand(Context context, MailboxContext mailboxContext, Params params,
                                     RequestInitiator initiator) {
        super(context, mailboxContext, params, initiator);
    }

    public boolean isOK() {
        return isSuccessful();
    }
}
