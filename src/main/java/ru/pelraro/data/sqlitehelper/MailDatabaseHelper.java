package ru.pelraro.data.sqlitehelper;

import android.content.Context;

import java.util.Set;

import ru.pelraro.mailbox.content.SqliteHelper;

/**
 * The open helper of the mail database (mailbox_db) as the data layer names it.
 */
public class MailDatabaseHelper extends SqliteHelper {

    public MailDatabaseHelper(Context context) {
        super(context);
    }

    /**
     * The entity classes that have a table, in the order the tables are created.
     */
    public static Set<Class<?>> getTables() {
        return getEntities();
    }
}
