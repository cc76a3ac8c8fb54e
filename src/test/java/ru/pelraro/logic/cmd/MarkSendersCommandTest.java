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
        MailMessage message = new MailMessage("m1", LOGIN, 0);
        message.setUnread(true);
        Dao<MailMessage, Integer> messages = MailContentProvider.getDao(app, MailMessage.class);
        messages.create(message);
        MailMessageContent content = new MailMessageContent("m1", LOGIN);
        content.setFrom("Bob <bob@localhost>");
        MailContentProvider.<MailMessageContent, Integer>getDao(app, MailMessageContent.class).create(content);
        BaseMailboxContext mailbox = new BaseMailboxContext(new MailboxProfile(LOGIN));
        mailbox.setActiveFolder(0);

        new MarkSendersCommand(app, mailbox, Collections.singletonList("m1"), Collections.<String>emptyList(), true)
                .execute(Arbiter.from(app)).get(5, TimeUnit.SECONDS);

        MailMessage marked = messages.queryForAll().get(0);
        assertFalse(marked.isUnread());
        assertEquals(1 << 3, marked.getLocalChangesBitmask());
        Dao<PendingOperation, Integer> operations = MailContentProvider.getDao(app, PendingOperation.class);
        assertEquals(1, operations.queryBuilder().where().eq("email", "bob@localhost").and()
                .eq("account", LOGIN).and().eq("mark_as_read", true).countOf());
    }
}
