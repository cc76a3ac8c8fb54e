/*
 * Checks MarkSendersCommand with the flag true on one mail and one thread. The setup stores mail
 * m1 with a content row whose From names a sender, plus thread t1 with an unread representation
 * and an unread mail m2 in it, all in the mailbox's active folder. After the command, the test
 * expects both mails and the representation to be read. It also expects bit 3 set in m1's change
 * bitmask and exactly one pending operation for the sender's address, the account and
 * mark_as_read.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.PendingOperation;
import ru.pelraro.logic.content.impl.BaseMailboxContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MarkSendersCommandTest {

    private static final String LOGIN = "user@localhost";

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void markingSendersReadsTheMailsAndQueuesTheSender() throws Exception {
        BaseMailboxContext mailbox = new BaseMailboxContext(new MailboxProfile(LOGIN));
        // Every row here goes into the mailbox's active folder id, whatever its value.
        long folderId = mailbox.getActiveFolderId();
        MailMessage message = new MailMessage("m1", LOGIN, folderId);
        message.setUnread(true);
        Dao<MailMessage, Integer> messages = MailContentProvider.getDao(app, MailMessage.class);
        messages.create(message);
        MailThread thread = new MailThread("t1", LOGIN);
        MailContentProvider.<MailThread, Integer>getDao(app, MailThread.class).create(thread);
        MailThreadRepresentation representation = new MailThreadRepresentation(thread, folderId);
        representation.setUnread(true);
        Dao<MailThreadRepresentation, Integer> representations = MailContentProvider.getDao(app, MailThreadRepresentation.class);
        representations.create(representation);
        // m2 is not in the mail id list passed to the command, so it can only be reached through
        // thread t1.
        MailMessage threadMessage = new MailMessage("m2", LOGIN, folderId);
        threadMessage.setMailThreadId("t1");
        threadMessage.setUnread(true);
        messages.create(threadMessage);
        MailMessageContent content = new MailMessageContent("m1", LOGIN);
        // The From value holds a display name and an address in angle brackets, yet the pending
        // operation is expected under the bare address bob@localhost.
        content.setFrom("Bob <bob@localhost>");
        MailContentProvider.<MailMessageContent, Integer>getDao(app, MailMessageContent.class).create(content);

        // Waits up to five seconds. The returned status is not checked; only the stored rows are.
        new MarkSendersCommand(app, mailbox, Collections.singletonList("m1"), Collections.singletonList("t1"), true)
                .execute(Arbiter.from(app)).get(5, TimeUnit.SECONDS);

        MailMessage marked = messages.queryForEq(MailMessage.COL_NAME_ID, "m1").get(0);
        assertFalse(marked.isUnread());
        // The expected value is exactly 1 << 3, which is 8, so that bit alone must be set in m1's
        // bitmask.
        assertEquals(1 << 3, marked.getLocalChangesBitmask());
        assertFalse(messages.queryForEq(MailMessage.COL_NAME_ID, "m2").get(0).isUnread());
        assertFalse(representations.queryForAll().get(0).isUnread());
        Dao<PendingOperation, Integer> operations = MailContentProvider.getDao(app, PendingOperation.class);
        // countOf must be exactly 1, so both a missing operation and a duplicate one fail the
        // test.
        assertEquals(1, operations.queryBuilder().where().eq("email", "bob@localhost").and()
                .eq("account", LOGIN).and().eq("mark_as_read", true).countOf());
    }
}
