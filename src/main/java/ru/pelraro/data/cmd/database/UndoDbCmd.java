/*
 * Replays rows saved in a DatabaseResult back into their tables, on the DATABASE executor.
 * onExecute walks the rows, finds each row's DAO and id column, and passes the row to
 * updateOrInsert. That method tries an update keyed by id, then an insert, and a replace if the
 * insert throws. Before the replace, removeDuplicateFromCache evicts the cached entity that
 * clashes on unique-combo columns. After each row that has an id, refreshCached reloads it in a
 * cache-backed UpdatableObjectsDao, and the result is the sum of the reported row counts.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.FieldType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.data.dao.UpdatableObjectsDao;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Writes saved rows back: each row is updated by its id, or inserted when no row was updated.
 */
@LogConfig(logLevel = Level.V, logTag = "UndoDbCmd")
public class UndoDbCmd<T, ID> extends DatabaseCommand<DatabaseResult, T, ID> {

    private static final Log log = Log.getLog(UndoDbCmd.class);

    public UndoDbCmd(Context context, Class<T> dataClass, DatabaseResult parameters) {
        super(context, dataClass, parameters);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext applicationContext) {
        return applicationContext.getExecutor("DATABASE");
    }

    @Override
    public CommandResult.Result2<T, ID> onExecute(Dao<T, ID> dao) throws SQLException {
        DatabaseResult rowsAfterCommit = getParams();

        int changedRows = 0;
        // The iterator is closed in finally, so it is released even when a statement throws.
        DatabaseResult.RowsIterator changesIterator = rowsAfterCommit.getRowsIterator(false);
        try {
            while (changesIterator.hasNext()) {
                DatabaseRow<?> rowAfterCommit = (DatabaseRow<?>) changesIterator.next();
                // Rows can belong to different tables, so each row's DAO is looked up from its own
                // data class instead of using the dao argument.
                Dao<?, ?> rowDao = getDao(rowAfterCommit.getDataClass());

                String idColumnName = ((BaseDaoImpl<?, ?>) rowDao).getTableInfo().getIdField().getColumnName();
                // A negative index means the saved row has no id column, so no update is tried and
                // no cache refresh follows.
                int idColumnIndex = rowAfterCommit.getColumnIndex(idColumnName);

                changedRows += updateOrInsert(rowDao, rowAfterCommit, rowAfterCommit.getValues(), idColumnIndex, idColumnName);

                // A cache refresh needs the id value, which only rows with an id column have.
                if (idColumnIndex >= 0) {
                    refreshCached(rowDao, rowAfterCommit.getValues(), idColumnIndex);
                }
            }
        } finally {
            changesIterator.close();
        }

        return new CommandResult.Result2<>(changedRows);
    }

    private int updateOrInsert(Dao<?, ?> rowDao, DatabaseRow<?> rowAfterCommit, String[] values,
                               int idColumnIndex, String idColumnName) throws SQLException {
        int changedRows = 0;

        if (idColumnIndex >= 0) {
            String query = rowAfterCommit.getUpdateQuery(idColumnName);
            // the update statement takes the id as its last argument
            String[] updateValues = moveIndexToEnd(values, idColumnIndex);
            changedRows = rowDao.executeRaw(query, updateValues);

            log.d("updated " + changedRows + " " + query);
            log.d("values " + Arrays.toString(updateValues));
        }

        // Reached when there is no id column or the update matched no row, for example when the
        // row no longer exists.
        if (changedRows == 0) {
            String updateQuery = rowAfterCommit.getInsertQuery();
            try {
                changedRows = rowDao.executeRaw(updateQuery, values);
            } catch (SQLException ouch) {
                removeDuplicateFromCache(rowAfterCommit, values, idColumnName);
                changedRows = rowDao.executeRaw(rowAfterCommit.getReplaceQuery(), values);
            }
            log.d("inserted " + changedRows + " " + updateQuery);
            log.d("values " + Arrays.toString(values));
        }

        return changedRows;
    }

    private void removeDuplicateFromCache(DatabaseRow<?> rowAfterCommit, String[] values, String idColumnName) {
        BaseDaoImpl<?, ?> rowDao = (BaseDaoImpl<?, ?>) getDao(rowAfterCommit.getDataClass());
        // Only an UpdatableObjectsDao that has an object cache is handled; otherwise there is
        // nothing to evict.
        if ((rowDao instanceof UpdatableObjectsDao) && rowDao.getObjectCache() != null) {
            FieldType[] fieldTypes = rowDao.getTableInfo().getFieldTypes();
            HashMap<String, String> uniqueFields = new HashMap<>();
            for (FieldType fieldType : fieldTypes) {
                // Gathers the row's value for every unique-combo column; together these values
                // locate the existing row the insert clashed with.
                if (fieldType.isUniqueCombo()) {
                    String columnName = fieldType.getColumnName();
                    uniqueFields.put(columnName, values[rowAfterCommit.getColumnIndex(columnName)]);
                }
            }
            if (!uniqueFields.isEmpty()) {
                String query = rowAfterCommit.getSelectIdQuery(idColumnName, uniqueFields);
                try {
                    GenericRawResults<String[]> rawResults = rowDao.queryRaw(query, uniqueFields.values().toArray(new String[0]));
                    // The first column of the first result is converted to the id type, and that
                    // id is removed from the cache.
                    String[] strings = rawResults.getFirstResult();
                    FieldType idField = rowDao.getTableInfo().getIdField();
                    Object id = idField.convertStringToJavaField(strings[0], 0);
                    rowDao.getObjectCache().remove(rowAfterCommit.getDataClass(), id);
                } catch (SQLException ouch) {
                    log.e("Failed to get duplicate entry", ouch);
                }
            }
        }
    }

    /**
     * Example: values [a, b, c] with index 0 give [b, c, a]; the other values keep their order and
     * the length is unchanged.
     */
    private String[] moveIndexToEnd(String[] strings, int idColumnIndex) {
        String[] movedStrings = new String[strings.length];
        for (int i = 0, k = 0; i < strings.length; i++) {
            if (i == idColumnIndex) {
                continue;
            }
            movedStrings[k++] = strings[i];
        }
        movedStrings[strings.length - 1] = strings[idColumnIndex];
        return movedStrings;
    }

    /**
     * The raw id string from the saved row is handed to refresh, which reloads that object in the
     * cache.
     */
    private void refreshCached(Dao dao, String[] values, int idColumnIndex) throws SQLException {
        if ((dao instanceof UpdatableObjectsDao) && dao.getObjectCache() != null) {
            List<Object> objectIds = new ArrayList<>();
            objectIds.add(values[idColumnIndex]);
            ((UpdatableObjectsDao) dao).refresh(objectIds);
        }
    }

}
