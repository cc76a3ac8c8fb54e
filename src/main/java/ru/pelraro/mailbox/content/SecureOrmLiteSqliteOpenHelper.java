package ru.pelraro.mailbox.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * The base of the app's ORMLite open helpers. It keeps ORMLite's helper as it is; subclasses
 * create the schema and move it between versions (onCreate, onUpgrade, onDowngrade).
 */
public abstract class SecureOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    public SecureOrmLiteSqliteOpenHelper(Context context, String databaseName,
                                         SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }
}
