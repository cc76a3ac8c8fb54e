/*
 * Applies a move flag to a set of dirty messages in the database and records a folder's last
 * message id, merging the database changes into one result. The constructor queues an optional
 * folder lookup, the given UpdateMailMessageMove and an UpdateFolderLastMessageId. If the folder
 * lookup finds nothing, onExecuteCommand aborts everything. Otherwise it copies the changed
 * entries of each OK database result into one shared DatabaseResult and reports that as OK.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DatabaseResult;
import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.cmd.database.ResultEntry;
import ru.pelraro.data.cmd.database.UpdateFolderLastMessageId;
import ru.pelraro.data.cmd.database.UpdateMailMessageMove;
import ru.pelraro.data.cmd.server.MailCommandStatus;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.AccountItemParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "UpdateMoveFlag", logLevel = Level.V)
public class UpdateMailMoveFlagCommand extends ServerCommandBase {

    private final static Log LOG = Log.getLog(UpdateMailMoveFlagCommand.class);
    /**
     * Accumulates entries from every OK database child; each OK step republishes it, so the latest
     * result holds all changes gathered so far.
     */
    private final DatabaseResult folderDbCommand;
    private final long folderId;

    /**
     * Passes flagId to UpdateMailMessageMove; the four-argument form below builds its params
     * without one.
     */
    public UpdateMailMoveFlagCommand(Context context, MailboxContext mailboxContext, long folderId, int flagId, String[] dirtyIds) {
        this(context, mailboxContext, folderId, dirtyIds,
                new UpdateMailMessageMove(context,
                        new UpdateMailMessageMove.Params(mailboxContext, folderId, flagId, dirtyIds)));
    }

    public UpdateMailMoveFlagCommand(Context context, MailboxContext mailboxContext, long folderId, String[] dirtyIds) {
        this(context, mailboxContext, folderId, dirtyIds,
                new UpdateMailMessageMove(context,
                        new UpdateMailMessageMove.Params(mailboxContext, folderId, dirtyIds)));
    }

    public UpdateMailMoveFlagCommand(Context context, MailboxContext mailboxContext, long folderId, String[] dirtyIds, UpdateMailMessageMove command) {
        super(context, mailboxContext);
        folderDbCommand = new DatabaseResult();
        this.folderId = folderId;
        // Folder id -1 skips the existence check; MoveDirtyMessagesCommand passes this value.
        if (folderId != -1) {
            addCommand(new LoadFolderDirect(context, new AccountItemParams<>(folderId, mailboxContext.getProfile().getLogin())));
        }
        addCommand(command);
        // Sorts the caller's array in place, and dirtyIds must be non-empty or reading index 0
        // throws; string order means {"12", "9", "105"} yields "105".
        Arrays.sort(dirtyIds);
        String lastMessageId = dirtyIds[0];
        addCommand(new UpdateFolderLastMessageId(context, new UpdateFolderLastMessageId.Params(
                mailboxContext, folderId, lastMessageId, false)));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext contextCommand) {
        T result = super.onExecuteCommand(command, contextCommand);
        // A lookup with null data means the folder is missing, so the remaining commands are
        // dropped and the result becomes ERROR_FOLDER_NOT_EXIST.
        if (command instanceof LoadFolderDirect && result instanceof CommandResult.Result
                && ((CommandResult.Result) result).getData() == null) {
            removeAllCommands();
            setResult(new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(folderId));
        } else if (result instanceof CommandResult.Result) {
            if (DatabaseCommand.statusOK(((CommandResult.Result) result))) {
                DatabaseResult databaseResult = ((CommandResult.Result) result).getDatabaseResult();
                if (databaseResult != null) {
                    // The iterator is closed in finally so it is released even if adding an entry
                    // throws.
                    DatabaseResult.EntryIterator iterator = databaseResult.iterator(true);
                    try {
                        while (iterator.hasNext()) {
                            folderDbCommand.add((ResultEntry) iterator.next());
                        }
                        folderDbCommand.commit();
                    } finally {
                        iterator.close();
                    }
                }
                result = (T) new CommandStatus.OK<>(folderDbCommand);
                setResult(result);
            } else {
                // A failing database step sets ERROR carrying that step's error, replacing the
                // returned result.
                result = (T) new CommandStatus.ERROR<>(((CommandResult.Result) result).getError());
                setResult(result);
            }
        }
        return result;
    }
}
