/*
 * Performs the same folder merge as MergeFolders but returns the folders the merge touched.
 * onExecute routes straight to fetchChanged. That method runs the parent's fetchChanged for its
 * side effects, discards its result and returns changedFolders. The merger subclass records each
 * local folder after mergeItemPair and each item after saveItem.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.mailbox.cmd.CommandContext;

public class MergeFoldersGetChanged extends MergeFolders {

    /**
     * Folders are appended in the order the merger callbacks run and are never cleared, so a
     * second execution of the same instance would also return the first run's folders.
     */
    private final List<MailBoxFolder> changedFolders = new ArrayList<>();

    @Override
    protected Object onExecute(CommandContext context) {
        return fetchChanged(context);
    }

    public MergeFoldersGetChanged(Context context, ChunkParams<MailBoxFolder> params) {
        super(context, params);
    }

    @Override
    protected CommandResult.Result2<MailBoxFolder, Integer> fetchChanged(CommandContext context) {
        // The parent's result is discarded; only the merge it performs and the folders it records
        // matter.
        super.fetchChanged(context);
        return new CommandResult.Result2<MailBoxFolder, Integer>(changedFolders);
    }

    @Override
    protected ContentMerger.Merger<Long, MailBoxFolder> createMerger(Dao<MailBoxFolder, Integer> dao) {
        Dao<MailboxProfile, String> accountDao = MailContentProvider.getAccountDao(getContext());
        return new FolderMerger(this, dao, accountDao, idComparator){
            @Override
            public void mergeItemPair(MailBoxFolder local, MailBoxFolder remote, int index) {
                // The folder is recorded only after the parent merge returns, so a merge that
                // throws leaves it out of the list.
                super.mergeItemPair(local, remote, index);
                changedFolders.add(local);
            }

            @Override
            public void saveItem(MailBoxFolder item, int index) {
                super.saveItem(item, index);
                // A saved item is recorded only after the parent save succeeds.
                changedFolders.add(item);
            }
        };
    }
}
