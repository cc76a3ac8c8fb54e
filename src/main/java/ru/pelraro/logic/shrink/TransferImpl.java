package ru.pelraro.logic.shrink;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Moves the rows of the entity tables into freshly written pages: each table is copied to a
 * temporary table, emptied and filled again from the copy, in one transaction. The pages the rows
 * left are free for the VACUUM of the shrink.
 */
@LogConfig(logLevel = Level.D, logTag = "TransferImpl")
public class TransferImpl {

    private static final Log log = Log.getLog(TransferImpl.class);

    private final Set<Class<?>> tables;

    public TransferImpl(Set<Class<?>> tables) {
        this.tables = tables;
    }

    private List<String> getTableNames(SQLiteDatabase database) {
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(database);
        List<String> names = new ArrayList<>();
        for (Class<?> table : tables) {
            names.add(DatabaseTableConfig.extractTableName(connectionSource.getDatabaseType(), table));
        }
        return names;
    }

    public void transfer(SQLiteDatabase database) {
        List<String> names = getTableNames(database);
        database.beginTransaction();
        try {
            for (String name : names) {
                // Table names come from the entity classes, never from input.
                String table = "\"" + name + "\"";
                database.execSQL("CREATE TEMP TABLE shrink_copy AS SELECT * FROM " + table);
                database.execSQL("DELETE FROM " + table);
                database.execSQL("INSERT INTO " + table + " SELECT * FROM shrink_copy");
                database.execSQL("DROP TABLE shrink_copy");
                log.d("Transferred " + name);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
