/*
 * Checks the mail database helper on Robolectric's SQLite in two ways. The content provider's
 * factory must return the mail database helper under its fixed name, and that helper's folder
 * table must store a row and return it. A database file left at a lower schema version must reopen
 * at the current version, with the current tables and none of its old rows. Both tests work
 * through the helper's getDao, so they also depend on how the entity classes map to column names.
 */
package ru.pelraro.data;

import com.j256.ormlite.dao.Dao;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.MailDatabaseHelper;
import ru.pelraro.mailbox.content.SqliteHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailDatabaseTest {

    @Test
    public void theStartOpensTheMailDatabaseWithItsTables() throws Exception {
        // The authority string decides which helper the provider returns, and the test expects the
        // mail database helper for this one.
        SqliteHelper helper = MailContentProvider.getDataBaseHelper(RuntimeEnvironment.getApplication(),
                "aol.mail.login.app.content");
        assertTrue(helper instanceof MailDatabaseHelper);
        assertEquals("mailbox_db", helper.getDatabaseName());

        Dao<MailBoxFolder, Integer> dao = helper.getDao(MailBoxFolder.class);
        MailBoxFolder folder = new MailBoxFolder("Inbox", 0);
        folder.setAccountName("user@localhost");
        dao.create(folder);
        // The query filters on the "account" column, which is the column the folder's account name
        // maps to, so this checks the mapping as well as the insert.
        List<MailBoxFolder> stored = dao.queryForEq("account", "user@localhost");
        assertEquals("Inbox", stored.get(0).getName());
    }

    /**
     * This build has no migration step from an older schema, so an older database is rebuilt with
     * the current tables, its rows dropped, as SqliteHelper says.
     */
    @Test
    public void aDatabaseOfAnOlderVersionIsRebuiltWithTheCurrentTables() throws Exception {
        // A separate file name keeps this database apart from the one the provider opens by
        // default.
        String name = "mailbox_db_old";
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath(name), null);
        // This table differs from the current account mapping because it has an extra legacy_flag
        // column, and it holds one row. An empty queryForAll later therefore shows the table was
        // rebuilt, not upgraded in place.
        old.execSQL("CREATE TABLE account (login TEXT PRIMARY KEY, legacy_flag INTEGER)");
        old.execSQL("INSERT INTO account (login, legacy_flag) VALUES (?, ?)", new Object[]{"user@localhost", 1});
        // Setting the version one below the current one makes the helper see an upgrade when it
        // next opens the file. Closing the file releases it before the helper opens it again.
        old.setVersion(SqliteHelper.getDbVersion() - 1);
        old.close();

        SqliteHelper helper = new SqliteHelper(RuntimeEnvironment.getApplication(), name);
        // getWritableDatabase is the call that opens the file and runs the version check, so the
        // version is read only after the rebuild.
        assertEquals(SqliteHelper.getDbVersion(), helper.getWritableDatabase().getVersion());
        Dao<MailboxProfile, String> accounts = helper.getDao(MailboxProfile.class);
        assertTrue(accounts.queryForAll().isEmpty());
        accounts.create(new MailboxProfile("user@localhost"));
        assertEquals("user@localhost", accounts.queryForId("user@localhost").getLogin());
        assertTrue(helper.getDao(MailBoxFolder.class).isTableExists());
        // The helper was built directly rather than taken from the provider, so the test closes it
        // itself.
        helper.close();
    }
}
