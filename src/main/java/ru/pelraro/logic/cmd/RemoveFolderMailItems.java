package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DeleteMessageCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.AccountItemParams;

/**
 * Removes every stored message of one folder of the mailbox, each with its content and
 * attachments. The result is OK with the number of messages removed, or ERROR with the first
 * failed database result (the rest are then left).
 */
public class RemoveFolderMailItems extends AccountCommandBase {

    private final String login;
    private int removed;

    public RemoveFolderMailItems(Context context, MailboxContext mailboxContext, long folderId) {
        super(context, mailboxContext);
        this.login = mailboxContext.getProfile().getLogin();
        addCommand(new SelectFolderMessages(context, new AccountItemParams<>(folderId, login)));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (!DatabaseCommand.statusOK(result)) {
            removeAllCommands();
            setResult(new CommandStatus.ERROR<>(result));
        } else if (command instanceof SelectFolderMessages) {
            for (Object message : ((CommandResult.Result<?, ?>) result).getList()) {
                String id = ((MailMessage) message).getId();
                addCommand(new DeleteMessageCommand(getContext(), new AccountItemParams<>(id, login)));
            }
        } else {
            removed += ((CommandResult.Result<?, ?>) result).getCount();
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        if (getResult() == null) {
            setResult(new CommandStatus.OK<>(removed));
        }
    }

    /**
     * The messages of the account in the folder.
     */
    private static class SelectFolderMessages extends DatabaseCommand<AccountItemParams<Long>, MailMessage, Integer> {

        SelectFolderMessages(Context context, AccountItemParams<Long> params) {
            super(context, MailMessage.class, params);
        }

        @Override
        public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) throws SQLException {
            List<MailMessage> messages = dao.queryBuilder().where()
                    .eq(MailMessage.COL_NAME_ACCOUNT, getParams().getAccount()).and()
                    .eq("folder_id", getParams().getId()).query();
            return new CommandResult.Result2<>(messages);
        }
    }
}
