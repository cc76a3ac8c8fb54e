package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.server.AuthorizedCommand;
import ru.pelraro.data.cmd.server.MoveMessageRequest;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Moves a message to a folder: on the server, then, once the server has moved it, the stored
 * message too. The result is the status of the server's move.
 */
public class MoveMessageCommand extends AuthorizedCommand {

    public MoveMessageCommand(Context context, MailboxContext mailboxContext, String folderId, String messageId) {
        super(context, mailboxContext);
        addCommand(new MoveMessageRequest(context, new MoveMessageRequest.Params(mailboxContext, messageId, folderId)));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof MoveMessageRequest && ServerStatusChecker.statusOK(result)) {
            addCommand(new MoveStoredMessage(getContext(), (MoveMessageRequest.Params) command.getParams()));
        }
        return result;
    }

    /**
     * Puts the stored message of the account in the folder; the result is the number of rows
     * changed.
     */
    private static class MoveStoredMessage extends DatabaseCommand<MoveMessageRequest.Params, MailMessage, Integer> {

        MoveStoredMessage(Context context, MoveMessageRequest.Params params) {
            super(context, MailMessage.class, params);
        }

        @Override
        public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) throws SQLException {
            UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
            update.updateColumnValue("folder_id", Long.parseLong(getParams().getFolderId()));
            update.where().eq(MailMessage.COL_NAME_ID, getParams().getMessageId()).and()
                    .eq(MailMessage.COL_NAME_ACCOUNT, getParams().getMailboxContext().getProfile().getLogin());
            return new CommandResult.Result2<>(update.update());
        }
    }
}
