package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Gives the cleaner to run on a database of an old version before it is migrated.
 */
public class CleanUpFactory {

    public interface Cleaner {
        void cleanUp(SQLiteDatabase database) throws SQLException;
    }

    /**
     * No version known to this build leaves data behind that must go before a migration, so its
     * cleaner leaves the database as it is.
     */
    public Cleaner getCleaner(int oldVersion) {
        return new Cleaner() {
            @Override
            public void cleanUp(SQLiteDatabase database) {
            }
        };
    }
}
