package ru.pelraro.data;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.sqlitehelper.MailDatabaseHelper;
import ru.pelraro.mailbox.content.SqliteHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailDatabaseTest {

    @Test
    public void theStartOpensTheMailDatabaseWithItsTables() throws Exception {
        SqliteHelper helper = MailContentProvider.getDataBaseHelper(RuntimeEnvironment.getApplication(),
                "aol.mail.login.app.content");
        assertTrue(helper instanceof MailDatabaseHelper);
        assertEquals("mailbox_db", helper.getDatabaseName());

        Dao<MailBoxFolder, Integer> dao = helper.getDao(MailBoxFolder.class);
        MailBoxFolder folder = new MailBoxFolder("Inbox", 0);
        folder.setAccountName("user@localhost");
        dao.create(folder);
        List<MailBoxFolder> stored = dao.queryForEq("account", "user@localhost");
        assertEquals("Inbox", stored.get(0).getName());
    }
}
