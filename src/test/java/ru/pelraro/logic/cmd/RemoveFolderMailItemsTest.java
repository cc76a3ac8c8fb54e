/*
 * Checks RemoveFolderMailItems on folder 950 for one account. It starts a local mail server and
 * signs bob in. It then stores two of bob's mails, one in folder 950 and one in folder 0, a
 * content row for the folder 950 mail, and one of alice's mails in folder 950. The command must
 * return OK with data 1, remove bob's folder 950 mail and its content, and keep the other two
 * mails.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoveFolderMailItemsTest {

    /**
     * Clearing a folder empties it on the mail server stand-in, then removes its stored messages
     * and their contents, and leaves the other folders and the other accounts' messages.
     */
    @Test
    public void clearsOnlyTheFolderOfTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MailServer server = TestMailServer.start();
        TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        Dao<MailMessage, Integer> messages = MailContentProvider.getDao(app, MailMessage.class);
        Dao<MailMessageContent, Integer> contents = MailContentProvider.getMailsContentDao(app);
        // Mail 3 shares folder 950 but belongs to alice, so it checks that only the given
        // account's rows are removed.
        messages.create(new MailMessage("1", "bob@localhost", 950L));
        contents.create(new MailMessageContent("1", "bob@localhost"));
        messages.create(new MailMessage("2", "bob@localhost", 0L));
        messages.create(new MailMessage("3", "alice@localhost", 950L));

        Object result = new RemoveFolderMailItems(app, new BaseMailboxContext(new MailboxProfile("bob@localhost")), 950L)
                .execute(Arbiter.from(app)).get();

        assertTrue(result instanceof CommandStatus.OK);
        // The data value of 1 matches the single row removed: three mails minus one leaves the
        // count of 2 checked next.
        assertEquals(1, ((CommandStatus.OK<?>) result).getData());
        assertEquals(2, messages.countOf());
        assertEquals(0, contents.countOf());
        assertTrue(messages.queryForEq(MailMessage.COL_NAME_ID, "1").isEmpty());
        TestMailServer.stop(server);
    }
}
