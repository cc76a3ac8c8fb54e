package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * A change of the database schema (and data) from one version to another.
 */
public interface Migration {

    void migrate(SQLiteDatabase db) throws SQLException;
}
