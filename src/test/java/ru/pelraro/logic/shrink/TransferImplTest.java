/*
 * Creates a folder row through the content database helper's DAO and runs TransferImpl over all of
 * MailDatabaseHelper's tables on the writable database. It then reads the row back by account
 * through the same DAO and checks that its name survived.
 */
package ru.pelraro.logic.shrink;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.sqlitehelper.MailDatabaseHelper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TransferImplTest {

    @Test
    public void theShrinkTransferKeepsEveryRow() throws Exception {
        MailDatabaseHelper helper = (MailDatabaseHelper) MailContentProvider.getDataBaseHelper(
                RuntimeEnvironment.getApplication(), "aol.mail.login.app.content");
        Dao<MailBoxFolder, Integer> dao = helper.getDao(MailBoxFolder.class);
        MailBoxFolder folder = new MailBoxFolder("Inbox", 0);
        folder.setAccountName("user@localhost");
        dao.create(folder);

        // The transfer runs on the database the DAO reads from, so the query below sees the
        // transferred tables.
        new TransferImpl(MailDatabaseHelper.getTables()).transfer(helper.getWritableDatabase());

        // get(0) throws if the row was lost, so a missing row fails the test as surely as a wrong
        // name.
        assertEquals("Inbox", dao.queryForEq("account", "user@localhost").get(0).getName());
    }
}
