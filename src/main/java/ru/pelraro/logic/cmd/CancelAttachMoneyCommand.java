/*
 * Cancels pending money attachments. The constructor queues a database select of every AttachMoney
 * in the TO_CANCEL state, and onExecuteCommand reacts to each command that has run. Each selected
 * record is taken in transaction-id order. It gets a server cancel through
 * CancelTransactionCommand when a stored profile matches its account, and is otherwise marked
 * CANCELED locally. A server cancel that ends OK or BAD_REQUEST also queues the CANCELED update.
 * allSucceeded collects the outcomes, which onExecutionComplete turns into OK or ERROR.
 */
package ru.pelraro.logic.cmd;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.SelectAttachMoneyByState;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyInternalState;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.network.NetworkCommandStatus;

public class CancelAttachMoneyCommand extends MailCommandBase {

    private final Context context;
    /**
     * Starts true and only a failed server cancel lowers it, so one failure makes the whole run
     * report ERROR. An empty selection, or one with only local cancels, reports OK.
     */
    private boolean allSucceeded = true;

    public CancelAttachMoneyCommand(Context context) {
        // Keeps the application context, which every sub-command queued here receives.
        this.context = context.getApplicationContext();
        addCommand(new SelectAttachMoneyByState(this.context, AttachMoney.State.TO_CANCEL));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext context) {
        // Inside this method the name context is the CommandContext parameter, which hides the
        // field; the helpers called from here use the field.
        Object result = super.onExecuteCommand(command, context);
        if (command instanceof SelectAttachMoneyByState) {
            List<AttachMoney> money = ((CommandResult.Result) ((SelectAttachMoneyByState) command).getResult()).getItems();
            if (money != null && !money.isEmpty()) {
                // A null or empty selection queues nothing further.
                for (AttachMoney attachMoney : sortByTransactionId(money)) {
                    cancelAttachMoney(attachMoney);
                }
            }
        } else if (command instanceof CancelTransactionCommand) {
            CancelTransactionCommand castedCommand = (CancelTransactionCommand) command;
            String transactionId = castedCommand.getTransactionId();
            CommandStatus status = (CommandStatus) castedCommand.getResult();
            // A BAD_REQUEST reply is handled like success, so the record still leaves the
            // TO_CANCEL state and does not count as a failure; any other non-OK status queues no
            // update.
            if (ServerStatusChecker.statusOK(status) || isBadRequest(status)) {
                allSucceeded &= true;
                markCanceled(transactionId);
            } else {
                allSucceeded &= false;
            }
        }
        return (R) result;
    }

    @NonNull
    private Iterable<AttachMoney> sortByTransactionId(List<AttachMoney> origin) {
        // Transaction ids compare as strings, so "10" sorts before "9". Two records with the same
        // id compare equal and the TreeSet keeps only the first, so just one cancel is queued for
        // them.
        Set<AttachMoney> result = new TreeSet<>(new Comparator<AttachMoney>() {
            @Override
            public int compare(AttachMoney lhs, AttachMoney rhs) {
                return compareTransactions(lhs, rhs);
            }

            public int compareTransactions(AttachMoney lhs, AttachMoney rhs) {
                    return lhs.getTransactionId().compareTo(rhs.getTransactionId());
            }
        });
        result.addAll(origin);
        return result;
    }

    private void markCanceled(String transactionId) {
        addCommand(new UpdateAttachMoneyInternalState(context, new UpdateAttachMoney.Params<>(transactionId, AttachMoney.State.CANCELED)));
    }

    @Override
    protected void onExecutionComplete() {
        setResult(allSucceeded ? new CommandStatus.OK<>() : new CommandStatus.ERROR<>());
    }

    private boolean isBadRequest(CommandStatus<?> status) {
        return status instanceof NetworkCommandStatus.BAD_REQUEST;
    }

    private void cancelAttachMoney(AttachMoney money) {
        // A null account, or one with no matching profile, skips the server and marks the record
        // CANCELED directly.
        MailboxContext mailboxContext = findContentByLogin(money.getAccount());
        if (mailboxContext != null) {
            addCommand(new CancelTransactionCommand(context, mailboxContext, money.getTransactionId()));
        } else {
            markCanceled(money.getTransactionId());
        }
    }

    @Nullable
    private MailboxContext findContentByLogin(@Nullable String login) {
        if (login != null) {
            List<MailboxProfile> profiles = CommonDataManager.getInstance(context).getProfiles();
            for (MailboxProfile profile : profiles) {
                if (TextUtils.equals(login, profile.getLogin())) {
                    // Builds the mailbox context from an Account with the matched login and a
                    // fixed account type.
                    return BaseMailboxContext.fromAccount(new Account(login, "aol.mail.login.app"), context);
                }
            }
        }
        return null;
    }

}
