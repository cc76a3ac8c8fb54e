/*
 * Loads an account's folders from the local store. It asks the server for them when none are
 * stored or when told to, merges the server's list into the store and rebuilds the account's
 * folder push filter items. Each finished step leads to the next through onExecuteCommand: the
 * stored list, then the server request, then the merge together with loading the stored filter
 * items, then saving the rebuilt items. The server's folder list is kept in a field between the
 * merge step and the filter step.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.SaveNewPushFilterItemsDbCommand;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

public class LoadFoldersCommand extends ServerCommandBase {
    /**
     * Server folder request; later results are matched against it by identity.
     */
    private MailCommand<?, ?> currentCommand;
    private final boolean fromServer;
    /**
     * The server's folders, whose push filter items are saved once the stored items are loaded.
     */
    private List<MailBoxFolder> serverFolders;

    public LoadFoldersCommand(Context context, MailboxContext mailboxContext) {
        this(context, mailboxContext, false);
    }

    /**
     * @param fromServer whether the server's folders are asked for even when some are stored (after
     *                   a folder was created, renamed or deleted there)
     */
    public LoadFoldersCommand(Context context, MailboxContext mailboxContext, boolean fromServer) {
        super(context, mailboxContext);
        this.fromServer = fromServer;
        addCommand(new LoadFolders(context, mailboxContext.getProfile().getLogin()));
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        final T result = super.onExecuteCommand(command, context);
        if (command instanceof LoadFolders) {
            // Folders are requested from the server only when none are stored locally, unless
            // asked for
            if (fromServer || result == null || isListEmpty(((CommandResult.Result2) result).getItems())) {
                currentCommand = getMailboxContext().getTransport().createGetFoldersCommand(mContext, getMailboxContext());
                addCommand(currentCommand);
            }
        } else if (command == currentCommand && ServerStatusChecker.statusOK(result) && !isNotModified(result)) {
            final List<MailBoxFolder> folders = (List<MailBoxFolder>) ((CommandStatus.OK) result).getData();
            // The list is copied into a new ArrayList for the merge, keyed by the profile's login.
            addCommand(new MergeFolders(mContext, new MergeChunkToDb.ChunkParams<>(new ArrayList<>(folders), getMailboxContext().getProfile().getLogin())));
            serverFolders = folders;
            addCommand(new LoadFiltersDbCommand(mContext));
        } else if (command instanceof LoadFiltersDbCommand) {
            // The account's folders get their push filter items, the other accounts' items stay; a
            // folder kept keeps its state.
            String login = getMailboxContext().getProfile().getLogin();
            List<PushFilterEntity> folderFilters = new ArrayList<>();
            for (PushFilterItem item : ((FilterAccessor) ((CommandResult.Result) result).getData()).get(PushFilter.Type.FOLDER)) {
                // This account's stored items are left out and rebuilt from the server folders
                // below, so the saved list has no entry for a folder the server no longer returns.
                if (!login.equals(item.getAccount())) {
                    folderFilters.add((PushFilterEntity) item);
                }
            }
            for (MailBoxFolder folder : serverFolders) {
                // Each server folder gets a new folder-type item with its id, its name and the
                // account's login.
                folderFilters.add(new PushFilterEntity(folder.getId(), PushFilter.Type.FOLDER, login, folder.getName()));
            }
            addCommand(new SaveNewPushFilterItemsDbCommand(mContext, folderFilters));
        }
        return result;
    }

    /**
     * True for null and for a list with no elements; both lead to the server request.
     */
    private static <T> boolean isListEmpty(List<T> list) {
        return !(list != null && list.size() != 0);
    }

    private boolean isNotModified(Object result) {
        return result instanceof CommandStatus.NOT_MODIFIED;
    }

}
