/*
 * Merges a chunk of folders into local storage for an account. Before the base constructor stores
 * the parameters, the incoming folders are sorted by FolderSorter and each is given its position
 * as its index. The merge itself is done by a FolderMerger that receives the folder DAO, the
 * account DAO and an id comparator.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.FolderSorter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MergeFolders", logLevel = Level.I)
public class MergeFolders extends MergeChunkToDb<MergeChunkToDb.ChunkParams<MailBoxFolder>, MailBoxFolder, Integer>  {
    private static final Log log = Log.getLog(MergeFolders.class);

    /**
     * Folders are ordered by id through subtraction cast to int. For ids 7 and 3 the result is 4,
     * so 3 sorts first.
     */
    protected static final Comparator<MailBoxFolder> idComparator = new Comparator<MailBoxFolder>() {
        @Override
        public int compare(MailBoxFolder object1, MailBoxFolder object2) {
            return compareIds(object1, object2);
        }

        public int compareIds(MailBoxFolder object1, MailBoxFolder object2) {
            return (int) (object1.getId() - object2.getId());
        }
    };


    public MergeFolders(Context context, ChunkParams<MailBoxFolder> params) {
        super(context, MailBoxFolder.class, prepareFolders(context, params));
    }

    // Sorts the incoming folders and stores each folder's position as its index
    private static ChunkParams<MailBoxFolder> prepareFolders(Context context, ChunkParams<MailBoxFolder> params) {
        // The list inside params is modified in place and the same params object is returned. The
        // method is static because it runs inside the super(...) call, before the instance exists.
        List<MailBoxFolder> folders = params.getItems();
        new FolderSorter().sort(folders);
        for (int i = 0; i < folders.size(); ++i) {
            // A sorted list A, B, C receives indices 0, 1 and 2.
            folders.get(i).setIndex(i);
        }
        return params;
    }

    @Override
    protected ContentMerger.Merger<Long, MailBoxFolder> createMerger(Dao<MailBoxFolder, Integer> dao) {
        // The account DAO is taken from MailContentProvider with the command's context each time a
        // merger is created.
        Dao<MailboxProfile, String> accountDao = MailContentProvider.getAccountDao(getContext());
        return new FolderMerger(this, dao, accountDao, idComparator);
    }
}
