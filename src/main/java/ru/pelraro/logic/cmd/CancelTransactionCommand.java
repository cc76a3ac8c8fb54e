/*
 * Cancels one transaction on the server. The constructor queues a CancelTransactionRequest built
 * from the mailbox context and the id, and once that request has run, its CommandStatus is passed
 * to onStatusReceived.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.data.cmd.server.CancelTransactionRequest;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

public class CancelTransactionCommand extends ServerCommandBase {

    private final String transactionId;

    public CancelTransactionCommand(Context context, MailboxContext mailboxContext, String transactionId) {
        super(context, mailboxContext);
        this.transactionId = transactionId;
        addCommand(new CancelTransactionRequest(mContext, new CancelTransactionRequest.Params(mailboxContext, transactionId)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        Object result = super.onExecuteCommand(command, context);
        if (command instanceof CancelTransactionRequest) {
            // Results of any other sub-command are passed through untouched.
            onStatusReceived((CommandStatus) ((CancelTransactionRequest) command).getResult());
        }
        return (T) result;
    }

    /**
     * Lets a parent that receives this command's result, such as CancelAttachMoneyCommand, tell
     * which transaction it concerns.
     */
    public String getTransactionId() {
        return transactionId;
    }
}
