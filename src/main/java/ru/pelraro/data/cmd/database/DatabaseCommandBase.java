package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A command on the mail database: it runs {@link #request} with the DAO of its entity class T on
 * the "DATABASE" executor. Its result is a {@link CommandResult.Result}; an SQLException becomes a
 * failed one.
 */
@LogConfig(logLevel = Level.D, logTag = "DatabaseCommandBase")
public abstract class DatabaseCommandBase<P, T, ID> extends MailCommand<P, Object> implements CommandResult {

    private static final Log log = Log.getLog(DatabaseCommandBase.class);

    private final Context context;
    private final Class<T> dataClass;

    protected DatabaseCommandBase(Context context, Class<T> dataClass, P params) {
        super(params);
        this.context = context;
        this.dataClass = dataClass;
    }

    public Context getContext() {
        return context;
    }

    public Class<T> getDataClass() {
        return dataClass;
    }

    /**
     * The DAO of an entity class. It is returned raw, as callers take it with the id type they
     * query by.
     */
    @SuppressWarnings("rawtypes")
    public Dao getDao(Class<?> entityClass) {
        return MailContentProvider.getDao(context, entityClass);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected Object onExecute(CommandContext context) {
        try {
            Dao<T, ID> dao = MailContentProvider.getDao(getContext(), dataClass);
            Result<T, ID> result = request(dao);
            onRequestDone(result);
            return result;
        } catch (SQLException e) {
            log.e("Database command failed: " + getClass().getSimpleName(), e);
            return new Result2<T, ID>(e);
        }
    }

    /**
     * Runs the command on the calling thread and gives back its result.
     */
    public Object execute() {
        setResult(onExecute((CommandContext) null));
        return getResult();
    }

    /**
     * Called with the result of a request that did not throw.
     */
    protected void onRequestDone(Result<T, ID> result) {
    }

    public abstract Result2<T, ID> request(Dao<T, ID> dao) throws SQLException;
}
