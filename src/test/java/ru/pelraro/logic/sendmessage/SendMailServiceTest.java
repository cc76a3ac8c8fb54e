package ru.pelraro.logic.sendmessage;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SaveSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectSendMessagePersistParamsById;
import ru.pelraro.logic.content.MailboxContext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending queued mails through the send service, against the mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailServiceTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        mailbox = TestMailServer.signIn(app, server, LOGIN, "alice-pass");
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private SendMessagePersistParamsImpl saveMail() throws Exception {
        SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
        params.setLogin(LOGIN);
        params.setTo("bob@localhost");
        params.setSubject("Hello");
        params.setMessageBodyPlain("Hi");
        TransactionWrapper.wrap(new SaveSendMessageParamsCmd(app, params)).execute(Arbiter.from(app))
                .get(10, TimeUnit.SECONDS);
        return params;
    }

    /**
     * The service started as the app's start starts it, with no action: its worker sends what waits.
     */
    private void runService() {
        SendMailService.start(app);
        handleStarted(null);
    }

    /**
     * Runs the worker part of the service on the last intent started with the action (the app's
     * start starts the service too).
     */
    private void handleStarted(String action) {
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (Objects.equals(action, intent.getAction())) {
                started = intent;
            }
        }
        Robolectric.buildService(SendMailService.class).create().get().onHandleIntent(started);
    }

    private Object stored(SendMessagePersistParamsImpl params) {
        return ((CommandResult.Result<?, ?>)
                new SelectSendMessagePersistParamsById(app, params.getId()).execute()).getItem();
    }

    @Test
    public void aQueuedMailIsSentLandsInSentAndReachesTheRecipient() throws Exception {
        SendMessagePersistParamsImpl params = saveMail();

        runService();

        assertNull(stored(params));
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500000L).contains("Hello"));
        MailboxContext bob = TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        assertTrue(TestMailServer.subjectsIn(app, bob, 0L).contains("Hello"));
    }

    @Test
    public void aMailThatCannotReachTheServerStaysQueuedAndIsSentAtTheNextStart() throws Exception {
        SendMessagePersistParamsImpl params = saveMail();
        System.setProperty("api_url", "http://localhost:1");

        runService();
        assertNotNull(stored(params));

        System.setProperty("api_url", server.getUrl());
        runService();
        assertNull(stored(params));
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500000L).contains("Hello"));
    }

    @Test
    public void cancelSendingOfAnAccountAsItLogsOutDeletesItsMailsUnsent() throws Exception {
        SendMessagePersistParamsImpl params = saveMail();

        SendMailService.cancelSending(app, LOGIN);
        handleStarted("aol.mail.login.app.ACCOUNT_LOGOUT");

        assertNull(stored(params));
        assertFalse(TestMailServer.subjectsIn(app, mailbox, 500000L).contains("Hello"));
    }
}
