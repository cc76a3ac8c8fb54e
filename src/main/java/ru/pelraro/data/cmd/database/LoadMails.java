package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;

/**
 * Loads a page of the stored mails of a folder of the account, newest first: the params' offset
 * and limit (a limit of 0 or less gives all the mails).
 */
public class LoadMails extends DatabaseCommand<LoadMailsParams<Long>, MailMessage, Integer> {

    public LoadMails(Context context, LoadMailsParams<Long> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        LoadMailsParams<Long> params = getParams();
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder().orderBy("date", false);
        inFolder(query.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getAccount()).and(), params.getContainerId());
        if (params.getLimit() > 0) {
            query.offset((long) params.getOffset()).limit((long) params.getLimit());
        }
        return new CommandResult.Result2<>(query.query());
    }

    /**
     * The condition of a folder's mails: those in the folder, or for a virtual folder those of its
     * kind in all folders (unread, flagged, with attachments).
     */
    public static <ID> Where<MailMessage, ID> inFolder(Where<MailMessage, ID> where, long folderId) throws SQLException {
        if (MailBoxFolder.isVirtualUnread(folderId)) {
            return where.eq(MailMessage.COL_NAME_UNREAD, true);
        } else if (MailBoxFolder.isVirtualFlagged(folderId)) {
            return where.eq(MailMessage.COL_NAME_FLAGGED, true);
        } else if (MailBoxFolder.isVirtualWithAttachments(folderId)) {
            return where.gt(MailMessage.COL_NAME_ATTACHMENTS, 0);
        }
        return where.eq("folder_id", folderId);
    }
}
