/*
 * Runs one COUNT over the mail table for rows that match both the account column and folder_id,
 * and returns it as the result's count.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;

/**
 * Counts the stored messages of an account in a folder; the result's count is the number.
 */
public class GetMessagesSizeInFolderDbCmd extends DatabaseCommand<GetMessagesSizeInFolderDbCmd.Params, MailMessage, Integer> {

    public GetMessagesSizeInFolderDbCmd(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) throws SQLException {
        // countOf returns a long; the int cast keeps only the low 32 bits, so counts above
        // Integer.MAX_VALUE would wrap.
        return new CommandResult.Result2<>((int) dao.queryBuilder().where()
                .eq(MailMessage.COL_NAME_ACCOUNT, getParams().login).and()
                .eq("folder_id", getParams().folderId).countOf());
    }

    /**
     * The outer class reads these private fields directly, which Java allows for nested classes.
     */
    public static class Params {

        private final String login;
        private final long folderId;

        public Params(String login, long folderId) {
            this.login = login;
            this.folderId = folderId;
        }
    }
}
