/*
 * Fetches a message attachment's money data from the server and mirrors each entry's transaction
 * state into the local database. The constructor queues the server request. onExecuteCommand
 * reacts to each finished child: an OK response becomes one state-update command per returned
 * entry, and each update that reports OK schedules an asynchronous change notification for the
 * AttachMoney content URI.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyTransactionState;
import ru.pelraro.data.cmd.server.MessageAttachesRequestCommand;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

public class AttachMoneySyncCommand extends MailCommandBase {

    /**
     * Application context, kept so the queued commands do not hold a shorter-lived context such as
     * an Activity.
     */
    private final Context context;

    public AttachMoneySyncCommand(Context context, MailboxContext mailboxContext, String messageId, String attachId) {
        this.context = context.getApplicationContext();
        addCommand(new MessageAttachesRequestCommand(this.context,  new MessageAttachesRequestCommand.Params(mailboxContext, messageId, attachId)));
    }

    @Override
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext contextCommand) {
        R result = super.onExecuteCommand(command, contextCommand);
        if (command instanceof MessageAttachesRequestCommand) {
            CommandStatus status = (CommandStatus) ((MessageAttachesRequestCommand) command).getResult();
            // A non-OK request queues nothing, so the database keeps its previous transaction
            // states.
            if (ServerStatusChecker.statusOK(status)) {
                List<AttachMoney> attachMoney = ((MessageAttachesRequestCommand.Response) status.getData()).getAttachMoney();
                // An empty list queues no updates and so sends no notification; three entries
                // queue three updates and can notify up to three times.
                for (AttachMoney attachMoneyAttach : attachMoney) {
                    addCommand(new UpdateAttachMoneyTransactionState(context, new UpdateAttachMoney.Params<>(attachMoneyAttach.getTransactionId(), attachMoneyAttach.getTransactionState())));
                }
            }
        } else if (command instanceof UpdateAttachMoneyTransactionState && DatabaseCommand.statusOK(((UpdateAttachMoneyTransactionState) command).getResult())) {
            CommonDataManager.from(context).notifyResourceChangedAsync(AttachMoney.CONTENT_URI);
        }

        return result;
    }
}
