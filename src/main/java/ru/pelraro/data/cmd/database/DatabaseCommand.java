package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import ru.pelraro.data.dao.MailContentProvider;

/**
 * A database command whose work, {@link #onExecute(Dao)}, runs in one transaction. The rows it
 * changes can be kept first ({@link #collectRows}); they are committed to its
 * {@link #getCollectedRows()} when the work succeeded, so the change can be undone.
 */
public abstract class DatabaseCommand<P, T, ID> extends DatabaseCommandBase<P, T, ID> {

    private final DatabaseResult collectedRows = new DatabaseResult();

    public DatabaseCommand(Context context, Class<T> dataClass, P params) {
        super(context, dataClass, params);
    }

    /**
     * Whether a command's result is a database result that did not fail.
     */
    public static boolean statusOK(Object result) {
        return result instanceof Result && !((Result<?, ?>) result).isFailed();
    }

    @Override
    public Result2<T, ID> request(final Dao<T, ID> dao) throws SQLException {
        return TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Result2<T, ID>>() {
            @Override
            public Result2<T, ID> call() throws Exception {
                return onExecute(dao);
            }
        });
    }

    /**
     * The work of the command. A command that overrides {@link #request} instead leaves this out.
     */
    public Result2<T, ID> onExecute(Dao<T, ID> dao) throws SQLException {
        throw new UnsupportedOperationException(getClass().getName() + " implements request");
    }

    @Override
    protected void onRequestDone(Result<T, ID> result) {
        if (!result.isFailed()) {
            collectedRows.commit();
        }
    }

    /**
     * Keeps a copy of the rows the query selects, as they are now, under the table's name.
     */
    public <V> void collectRows(String table, Class<V> dataClass, QueryBuilder<V, ?> query) throws SQLException {
        Dao<V, ?> dao = MailContentProvider.getDao(getContext(), dataClass);
        CloseableIterator<V> iterator = dao.iterator(query.prepare());
        try {
            DatabaseResults results = iterator.getRawResults();
            String[] columns = results.getColumnNames();
            for (boolean more = results.first(); more; more = results.next()) {
                String[] values = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = results.getString(i);
                }
                collectedRows.add(new DatabaseRow<>(dataClass, table, columns, values));
            }
        } finally {
            iterator.closeQuietly();
        }
    }

    public DatabaseResult getCollectedRows() {
        return collectedRows;
    }
}
