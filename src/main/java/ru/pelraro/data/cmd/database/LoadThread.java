/*
 * Loads a single thread by its string id within an account on the "DATABASE" executor. It relies
 * on LoadEntity's first-row logic, so when nothing matches, the result holds a new MailThread.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.network.AccountItemParams;

public class LoadThread extends LoadEntity<String, MailThread> {

    public LoadThread(Context context, AccountItemParams<String> params) {
        super(context, MailThread.class, params);
    }

    @Override
    protected QueryBuilder<MailThread, Integer> buildQuery(Dao<MailThread, Integer> dao) throws SQLException {
        QueryBuilder<MailThread, Integer> builder = dao.queryBuilder();
        // Filtering on both id and account in SQL limits the rows to that pair, and LoadEntity
        // keeps the first of them.
        builder.where()
                .eq("_id", getParams().getId()).and()
                .eq("account", getParams().getAccount());
        return builder;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // The command runs on the executor registered under "DATABASE" in the command context.
        return context.getExecutor("DATABASE");
    }

    protected MailThread createEmpty() {
        return new MailThread();
    }

    @Override
    protected MailThread createDefault() {
        return createEmpty();
    }
}
