/*
 * Counts the thread rows of a folder for one account. The account is applied through a subquery on
 * the thread table, so a row is counted only when its mail_thread is among the account's thread
 * ids and its folder_id matches.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Counts the stored thread rows of an account in a folder; the result's count is the number.
 */
public class GetRepresentationsSizeInFolderDbCmd
        extends DatabaseCommand<GetRepresentationsSizeInFolderDbCmd.Params, MailThreadRepresentation, Integer> {

    public GetRepresentationsSizeInFolderDbCmd(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public CommandResult.Result2<MailThreadRepresentation, Integer> onExecute(Dao<MailThreadRepresentation, Integer> dao)
            throws SQLException {
        Dao<MailThread, String> threads = getDao(MailThread.class);
        // The subquery selects just the id column because IN compares mail_thread with a single
        // column.
        QueryBuilder<MailThread, String> accountThreads = threads.queryBuilder().selectColumns("id");
        accountThreads.where().eq("account", getParams().login);
        // The count is done in the database with countOf and the long is cast to int.
        return new CommandResult.Result2<>((int) dao.queryBuilder().where()
                .eq("folder_id", getParams().folderId).and()
                .in("mail_thread", accountThreads).countOf());
    }

    /**
     * Holds the same fields as the message count's params, and the outer class reads them
     * directly.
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
