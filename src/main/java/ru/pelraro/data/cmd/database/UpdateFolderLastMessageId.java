/*
 * Stores a new last-message id on one folder of the current account when the folder exists and the
 * change is allowed. The folder is found by id and by account login. The value is written when
 * forceSet is on, when no id is stored yet, or when the stored id compares greater than the new
 * one. The folder rows are collected under the name folder before the write. The result carries
 * the updated row count, or 0 with the collected rows when nothing is written. An SQLException is
 * returned inside the result rather than thrown.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.server.BaseServerCommandParams;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateFolderLastMessageId")
public class UpdateFolderLastMessageId extends DatabaseCommand<UpdateFolderLastMessageId.Params, MailBoxFolder, Integer> {

    private static final Log log = Log.getLog(UpdateFolderLastMessageId.class);

    public UpdateFolderLastMessageId(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public CommandResult.Result2<MailBoxFolder, Integer> onExecute(Dao<MailBoxFolder, Integer> dao) {
        try {
            QueryBuilder<MailBoxFolder, Integer> query = dao.queryBuilder();
            // Matching on the login as well stops a folder id from another account from being
            // updated.
            query.where().eq("_id", getParams().folderId)
                    .and().eq("account", getParams().getMailboxContext().getProfile().getLogin());
            MailBoxFolder firstResult = query.queryForFirst();
            if (firstResult != null) {
                log.d("update folder id=" + firstResult.getId());
                // Example: with stored "9" and new "10", "9".compareTo("10") > 0, so the value is
                // written; with stored "10" and new "9" it is written only if forceSet is on.
                if (getParams().getForceSet()
                        || firstResult.getLastMessageId() == null
                        || isNewerMessageId(firstResult.getLastMessageId(), getParams().lastMessageId)) {
                    // Rows are collected before the update, so they hold the folder's earlier
                    // values.
                    collectRows("folder", MailBoxFolder.class, query);
                    firstResult.setLastMessageId(getParams().lastMessageId);
                    int result = dao.update(firstResult);
                    log.d("set new last MessageId=" + getParams().lastMessageId);
                    return new CommandResult.Result2<>(result);
                }
            }
            return new CommandResult.Result2<>(0, getCollectedRows());
        } catch (SQLException e) {
            return new CommandResult.Result2<>(e);
        }
    }

    /**
     * Plain String.compareTo, so ordering is character by character and not numeric.
     */
    private boolean isNewerMessageId(String current, String newer) {
        return current.compareTo(newer) > 0;
    }

    /**
     * Equality covers the base params plus folder id, last message id and forceSet; lastMessageId
     * may be null, and both equals and hashCode allow for that.
     */
    public static class Params extends BaseServerCommandParams {

        final long folderId;
        final String lastMessageId;
        final boolean forceSet;

        public Params(MailboxContext mailboxContext, long folderId, String lastMessageId, boolean forceSet) {
            super(mailboxContext);
            this.folderId = folderId;
            this.lastMessageId = lastMessageId;
            this.forceSet = forceSet;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            if (folderId != params.folderId) {
                return false;
            }
            if (forceSet != params.forceSet) {
                return false;
            }
            if (lastMessageId != null ? !lastMessageId.equals(params.lastMessageId) : params.lastMessageId != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the high and low 32 bits of the long into one int.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            result = 31 * result + (lastMessageId != null ? lastMessageId.hashCode() : 0);
            result = 31 * result + (forceSet ? 1 : 0);
            return result;
        }

        public boolean getForceSet() {
            return forceSet;
        }
    }
}
