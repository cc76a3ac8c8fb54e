/*
 * Supplies the folder-specific steps of the generic database merge. The stored side is every
 * folder of the command's account; matched rows take the server's fields, new rows are stamped
 * with the account before saving, and after rows are removed the account's profile is moved off a
 * removed folder. The account is read from the command's params on each call.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.DbMergerDelegate;

/**
 * Merges the server's folder list of an account into the folder table: folders are matched by
 * id, new ones saved for the account, missing ones removed. A profile whose current folder was
 * removed goes back to the inbox (folder 0).
 */
public class FolderMerger extends DbMergerDelegate<Long, MailBoxFolder, Integer> {

    private final MergeChunkToDb<MergeChunkToDb.ChunkParams<MailBoxFolder>, MailBoxFolder, Integer> command;
    private final Dao<MailboxProfile, String> accountDao;

    public FolderMerger(MergeChunkToDb<MergeChunkToDb.ChunkParams<MailBoxFolder>, MailBoxFolder, Integer> command,
                        Dao<MailBoxFolder, Integer> dao, Dao<MailboxProfile, String> accountDao,
                        Comparator<MailBoxFolder> comparator) {
        super(dao, comparator);
        this.command = command;
        this.accountDao = accountDao;
    }

    private String getAccount() {
        return command.getParams().getAccount();
    }

    @Override
    protected PreparedQuery<MailBoxFolder> buildQuery(QueryBuilder<MailBoxFolder, Integer> queryBuilder,
                                                      MailBoxFolder item, MailBoxFolder overallItem,
                                                      List<MailBoxFolder> notDeteted) throws SQLException {
        // Scopes the stored side to the account only; item, overallItem and notDeteted are not
        // used, so every merge compares against all of the account's folders.
        queryBuilder.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, getAccount());
        return queryBuilder.prepare();
    }

    /**
     * Copies only server-side fields, so the id and the account name of dst keep their stored
     * values.
     */
    @Override
    public void mapFrom(MailBoxFolder src, MailBoxFolder dst) {
        dst.setName(src.getName());
        dst.setMessagesCount(src.getMessagesCount());
        dst.setUnreadMessagesCount(src.getUnreadMessagesCount());
        dst.setServerLastModified(src.getServerLastModified());
        dst.setIndex(src.getIndex());
        dst.setAccessType(src.getAccessType());
    }

    /**
     * The account is set before super saves the item, so the new row belongs to the account the
     * merge queried.
     */
    @Override
    public void saveItem(MailBoxFolder item, int index) {
        item.setAccountName(getAccount());
        super.saveItem(item, index);
    }

    @Override
    public void removeElements(List<MailBoxFolder> notDetected, int position) {
        // Rows are deleted before the profile is checked; a failure in the profile step leaves
        // them deleted.
        super.removeElements(notDetected, position);
        try {
            MailboxProfile profile = accountDao.queryForId(getAccount());
            if (profile == null) {
                return;
            }
            for (MailBoxFolder folder : notDetected) {
                // A profile holds one folder id, so the first match resets it to 0, saves it once
                // and ends the loop; for example, with folders 5 and 7 removed and the profile on
                // 7, its folder id becomes 0.
                if (folder.getId() == profile.getFolderId()) {
                    profile.setFolderId(0);
                    accountDao.update(profile);
                    return;
                }
            }
        } catch (SQLException e) {
            // Wrapped unchecked because removeElements declares no SQLException.
            throw new IllegalStateException("Can't update the account of removed folders", e);
        }
    }
}
