package ru.pelraro.logic.shrink;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
 * Moves the rows of the entity tables from one database to another (the shrink copies the data
 * into a fresh database file, which leaves the free pages of the old one behind). The target's
 * tables are emptied first.
 */
@LogConfig(logLevel = Level.D, logTag = "TransferImpl")
public class TransferImpl {

    private static final Log log = Log.getLog(TransferImpl.class);

    private final Set<Class<?>> tables;

    public TransferImpl(Set<Class<?>> tables) {
        this.tables = tables;
    }

    public List<String> getTableNames(SQLiteDatabase database) {
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(database);
        List<String> names = new ArrayList<>();
        for (Class<?> table : tables) {
            names.add(DatabaseTableConfig.extractTableName(connectionSource.getDatabaseType(), table));
        }
        return names;
    }

    /**
     * Copies every table in one transaction of the target.
     */
    public void transfer(SQLiteDatabase source, SQLiteDatabase target) {
        target.beginTransaction();
        try {
            for (String table : getTableNames(source)) {
                target.delete(table, null, null);
                int count = 0;
                Cursor cursor = source.query(table, null, null, null, null, null, null);
                try {
                    ContentValues values = new ContentValues();
                    while (cursor.moveToNext()) {
                        values.clear();
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                        target.insertOrThrow(table, null, values);
                        count++;
                    }
                } finally {
                    cursor.close();
                }
                log.d("Transferred " + count + " rows of " + table);
            }
            target.setTransactionSuccessful();
        } finally {
            target.endTransaction();
        }
    }
}
