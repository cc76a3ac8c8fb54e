/*
 * Checks MailBoxFolder.getName: some folders get localized string resources as their titles, while
 * others keep their own name.
 */
package ru.pelraro.logic.content;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.data.entities.MailBoxFolder;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FolderTitlesTest {

    @Test
    public void specialFoldersShowLocalizedTitlesOthersTheirOwnName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(aol.mail.login.app.R.string.inbox_folder), new MailBoxFolder("INBOX", 0).getName(app));
        assertEquals(app.getString(aol.mail.login.app.R.string.trash_folder), new MailBoxFolder("Deleted", 500002).getName(app));
        // Even with an empty stored name, the folder with id -2 must return the all-unread title
        // from resources.
        assertEquals(app.getString(aol.mail.login.app.R.string.mailbox_all_unread), new MailBoxFolder("", -2).getName(app));
        assertEquals("Receipts", new MailBoxFolder("Receipts", 17).getName(app));
    }
}
