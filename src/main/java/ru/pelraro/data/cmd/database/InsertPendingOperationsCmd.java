package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.data.entities.PendingOperation;

/**
 * Stores one pending operation per sender: all mails of these senders in the folder are to be
 * marked read (or removed) on the server. The value is the number of stored rows.
 */
public class InsertPendingOperationsCmd extends DatabaseCommand<InsertPendingOperationsCmd.Params, PendingOperation, Integer> {

    public InsertPendingOperationsCmd(Context context, Params params) {
        super(context, PendingOperation.class, params);
    }

    @Override
    public CommandResult.Result2<PendingOperation, Integer> onExecute(Dao<PendingOperation, Integer> dao)
            throws SQLException {
        int count = 0;
        for (String email : getParams().emails) {
            count += dao.create(new PendingOperation(getParams().login, getParams().folderId, email,
                    getParams().markAsRead));
        }
        return new CommandResult.Result2<>(count);
    }

    public static class Params {

        private final String[] emails;
        private final String login;
        private final long folderId;
        private final boolean markAsRead;

        public Params(String[] emails, String login, long folderId, boolean markAsRead) {
            this.emails = Arrays.copyOf(emails, emails.length);
            this.login = login;
            this.folderId = folderId;
            this.markAsRead = markAsRead;
        }
    }
}
