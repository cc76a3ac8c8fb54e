/*
 * Refreshes an account's mail filters. It loads the stored folders, then fetches the filters from
 * the server, fills in each filter's destination folder name from those folders and merges the
 * result into the store under the profile's login. Folders are loaded first because the name
 * lookup reads the folders field that this step fills.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFilters;
import ru.pelraro.data.cmd.server.EmailServerCommand;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

public class RefreshFiltersCommand extends AccountCommandBase {

    /**
     * Folders from the local store, used as the lookup table for destination names; empty until
     * LoadFolders succeeds.
     */
    private List<MailBoxFolder> folders = new ArrayList<>();

    public RefreshFiltersCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext, EmailServerCommand.class);
        addCommand(new LoadFolders(context, mailboxContext.getProfile().getLogin()));
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        final T result = super.onExecuteCommand(command, context);
        if (command instanceof LoadFolders && DatabaseCommand.statusOK(result)) {
            final List<MailBoxFolder> folderList = ((CommandResult.Result2) result).getItems();
            // A null list is treated as empty, so the filters then get no folder names.
            folders.addAll(folderList == null ? Collections.<MailBoxFolder>emptyList() : folderList);
            final ServerCommandEmailParams commandParams = new ServerCommandEmailParams(getMailboxContext());
            addCommand(new EmailServerCommand(getContext(), commandParams));
        } else if (ServerStatusChecker.statusOK(result) && result != null) {
            final List<Filter> filters = (List<Filter>) ((CommandStatus) result).getData();
            applyDestFolderNames(filters);
            final MergeChunkToDb.ChunkParams<Filter> filterChunk =
                    new MergeChunkToDb.ChunkParams<>(new ArrayList<>(filters), getMailboxContext().getProfile().getLogin());
            addCommand(new MergeFilters(getContext(), filterChunk));
        }
        return result;
    }

    private void applyDestFolderNames(List<Filter> filters) {
        for (Filter filter: filters) {
            filter.setDestFolderName(findFolderName(filter.getDestFolder()));
        }
    }

    /**
     * Linear search by id that returns the first match's name, or null. For example, a filter
     * pointing at folder 7 when only folders 1 and 2 are stored gets a null name.
     */
    private String findFolderName(long id) {
        for (MailBoxFolder folder: folders) {
            if (folder.getId() == id) {
                return folder.getName();
            }
        }
        return null;
    }
}
