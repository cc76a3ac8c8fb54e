/*
 * Checks that one page of a folder is read from the local mail table when that page is already
 * stored. The mails are seeded through the ORMLite DAO. A database load command and a server load
 * command are built from the same parameters and run together through RemoveAllOnSuccessCommand on
 * the Arbiter. The test then reads the load command's result list and expects the server command
 * to have no result.
 */
package ru.pelraro.logic;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.LoadMails;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.RemoveAllOnSuccessCommand;
import ru.pelraro.logic.cmd.ServerLoadMessagesCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.sync.SyncController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MailListLoadTest {

    private static final String LOGIN = "user@localhost";

    /**
     * A page of a folder is read from the stored mails, newest first; the server is not asked
     * when the page is stored.
     */
    @Test
    public void storedPageIsReadNewestFirstWithoutAskingTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Dao<MailMessage, Integer> messages = MailContentProvider.getDao(app, MailMessage.class);
        // Four mails, m1 to m4, go into folder 0 with dates of 1000 to 4000 ms, so newest first
        // they come in the order m4, m3, m2, m1.
        for (int i = 1; i <= 4; i++) {
            MailMessage message = new MailMessage("m" + i, LOGIN, 0);
            message.setDate(new Date(i * 1000L));
            messages.create(message);
        }
        // Neither of these rows may show up in the page: one sits in folder 500000, and the other
        // belongs to a different login.
        messages.create(new MailMessage("sent", LOGIN, 500000));
        messages.create(new MailMessage("other", "other@localhost", 0));

        MailboxContext mailbox = new BaseMailboxContext(new MailboxProfile(LOGIN));
        // The expected list m3, m2 from the order m4, m3, m2, m1 shows how the assertion reads 0L,
        // 1 and 2: one newest mail is skipped and the next two are taken.
        LoadMailsParams<Long> params = new LoadMailsParams<>(mailbox, 0L, 1, 2);
        LoadMails load = new LoadMails(app, params);
        ServerLoadMessagesCommand server = SyncController.from(app).loadMessages(params);
        // The get() call blocks until the combined command finishes, so both results are set
        // before they are read below.
        new RemoveAllOnSuccessCommand(app, mailbox, load, server).execute(Arbiter.from(app)).get();

        List<String> ids = new ArrayList<>();
        for (Object message : ((CommandResult.Result<?, ?>) load.getResult()).getList()) {
            ids.add(((MailMessage) message).getId());
        }
        assertEquals(Arrays.asList("m3", "m2"), ids);
        // A null result means the server command produced nothing during this run.
        assertNull(server.getResult());
    }
}
