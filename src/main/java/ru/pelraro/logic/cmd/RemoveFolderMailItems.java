package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DeleteMessageCommand;
import ru.pelraro.data.cmd.server.BaseServerCommand;
import ru.pelraro.data.cmd.server.DeleteFolder;
import ru.pelraro.data.cmd.server.MailAuthorization;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.AccountItemParams;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Empties one folder of the mailbox: on the server first, then every stored message of the folder,
 * each with its content and attachments. The result is OK with the number of messages removed, the
 * server's status when it did not empty the folder (nothing is removed then), or ERROR with the
 * first failed database result (the rest are then left).
 */
public class RemoveFolderMailItems extends AccountCommandBase {

    private final String login;
    private final long folderId;
    private int removed;

    public RemoveFolderMailItems(Context context, MailboxContext mailboxContext, long folderId) {
        super(context, mailboxContext);
        this.login = mailboxContext.getProfile().getLogin();
        this.folderId = folderId;
        addCommand(new ClearFolderRequest(context, new DeleteFolder.Params(mailboxContext, folderId)));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof ClearFolderRequest) {
            if (NetworkCommand.statusOK(result)) {
                addCommand(new SelectFolderMessages(getContext(), new AccountItemParams<>(folderId, login)));
            } else {
                setResult(result);
            }
        } else if (!DatabaseCommand.statusOK(result)) {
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
     * Empties the folder (its id in the params) on the server.
     */
    @Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
    @UrlPath(segments = {"api", "v1", "folders", "clear"})
    private static class ClearFolderRequest extends BaseServerCommand<DeleteFolder.Params, Void> {

        ClearFolderRequest(Context context, DeleteFolder.Params params) {
            super(context, params);
        }

        @Override
        protected Void onPostExecuteRequest(NetworkCommand.Response response) {
            return null;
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
