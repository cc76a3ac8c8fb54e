package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the migration between two schema versions as a path through the known one-version
 * steps. When a step on the way is missing, no migration can be built.
 */
public class MailboxGraphMigrationFactory {

    /**
     * The step that upgrades a database of version key to version key + 1. This build knows only
     * the current schema, so it has no steps.
     */
    private final Map<Integer, Migration> steps = new TreeMap<>();
    private final Context context;

    public MailboxGraphMigrationFactory(Context context) {
        this.context = context;
    }

    /**
     * @throws IllegalStateException when no path of steps leads from oldVersion to newVersion
     */
    public Migration createMigration(int oldVersion, int newVersion) {
        final List<Migration> path = new ArrayList<>();
        for (int version = oldVersion; version < newVersion; version++) {
            Migration step = steps.get(version);
            if (step == null) {
                throw new IllegalStateException("No migration from version " + version + " to " + (version + 1));
            }
            path.add(step);
        }
        if (oldVersion > newVersion) {
            throw new IllegalStateException("No migration down from " + oldVersion + " to " + newVersion);
        }
        return new Migration() {
            @Override
            public void migrate(SQLiteDatabase db) throws SQLException {
                for (Migration step : path) {
                    step.migrate(db);
                }
            }
        };
    }
}
