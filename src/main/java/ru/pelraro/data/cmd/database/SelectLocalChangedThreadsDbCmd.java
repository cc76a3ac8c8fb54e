/*
 * Reads the thread representations that belong to the login's threads and whose changes bits match
 * the selector. A subquery of MailThread ids limits the rows to the account, and a raw clause
 * tests the bits. The data is the list of matching rows.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ThreadSelector;

/**
 * Selects the account's thread representations whose change bits match the selector. The value is
 * their list.
 */
public class SelectLocalChangedThreadsDbCmd extends DatabaseCommand<SelectLocalChangedThreadsDbCmd.Params, MailThreadRepresentation, Integer> {

    public SelectLocalChangedThreadsDbCmd(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public CommandResult.Result2<MailThreadRepresentation, Integer> onExecute(Dao<MailThreadRepresentation, Integer> dao)
            throws SQLException {
        // Only the id column is selected, so the subquery can serve as the list of an IN clause on
        // mail_thread.
        QueryBuilder<MailThread, Integer> accountThreads = getDao(MailThread.class).queryBuilder().selectColumns("id");
        accountThreads.where().eq("account", getParams().login);
        QueryBuilder<MailThreadRepresentation, Integer> query = dao.queryBuilder();
        // A row matches when (changes & mask) equals values. For example, mask 6 with values 2
        // matches changes 3 or 10 but not 6. A values bit outside the mask can never match. The
        // CASTs make SQLite compare both bound numbers as integers.
        query.where().in("mail_thread", accountThreads).and()
                .raw("(changes & CAST(? AS INTEGER)) = CAST(? AS INTEGER)", new SelectArg(SqlType.INTEGER, getParams().selector.getMask()),
                        new SelectArg(SqlType.INTEGER, getParams().selector.getValues()));
        return new CommandResult.Result2<>(query.query());
    }

    public static class Params {

        private final String login;
        private final ThreadSelector selector;

        public Params(String login, ThreadSelector selector) {
            this.login = login;
            this.selector = selector;
        }
    }
}
