/*
 * Each test signs in to a fresh test server and saves an outgoing mail through
 * SaveSendMessageParamsCmd. It then runs the send service's worker synchronously by calling
 * onHandleIntent with an intent recorded as started. Results are checked from both ends: whether
 * the saved row can still be selected by its id, and which subjects the server lists in a folder
 * of the sender or of the recipient. The cases are plain sending, an attachment read back through
 * the server's download API, a deleted attachment copy, an unreachable API URL followed by a
 * second run, and cancelling an account's sending.
 */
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

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.json.JSONObject;

import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.logic.cmd.sendmessage.SaveSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectSendMessagePersistParamsById;
import ru.pelraro.logic.content.MailboxContext;

import static org.junit.Assert.assertArrayEquals;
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

    /**
     * The sending account; the saved mails carry this login.
     */
    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    /**
     * The sender's context, used to list the sender's folders on the server.
     */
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

    /**
     * Saves a plain mail to the recipient account inside a transaction. The returned params hold
     * the id that stored selects by.
     */
    private SendMessagePersistParamsImpl saveMail() throws Exception {
        SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
        params.setLogin(LOGIN);
        params.setTo("bob@localhost");
        params.setSubject("Hello");
        params.setMessageBodyPlain("Hi");
        // Blocking on the future guarantees the row exists before the service runs.
        TransactionWrapper.wrap(new SaveSendMessageParamsCmd(app, params)).execute(Arbiter.from(app))
                .get(10, TimeUnit.SECONDS);
        return params;
    }

    /**
     * The service started as the app's start starts it, with no action: its worker sends what waits.
     */
    private void runService() {
        // Under Robolectric a started service is only recorded, not run, so handleStarted runs its
        // worker explicitly.
        SendMailService.start(app);
        handleStarted(null);
    }

    /**
     * Runs the worker part of the service on the last intent started with the action (the app's
     * start starts the service too).
     */
    private void handleStarted(String action) {
        // The loop keeps overwriting, so the last intent whose action matches wins. Objects.equals
        // lets a null action match an intent without one, and if nothing matches, onHandleIntent
        // gets null.
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (Objects.equals(action, intent.getAction())) {
                started = intent;
            }
        }
        // Builds a new service instance and calls create first, so onCreate has run before the
        // worker.
        Robolectric.buildService(SendMailService.class).create().get().onHandleIntent(started);
    }

    /**
     * Selects the saved send row by its id. getItem is null once the row is gone, which the tests
     * take as sent or deleted.
     */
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
        // The recipient signs in only after the sending, and its folder 0 must list the subject.
        assertTrue(TestMailServer.subjectsIn(app, bob, 0L).contains("Hello"));
    }

    private SendMessagePersistParamsImpl saveMailWith(File file) throws Exception {
        SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
        params.setLogin(LOGIN);
        params.setTo("bob@localhost");
        params.setSubject("Photos");
        params.setMessageBodyPlain("Here");
        params.saveAttachmentsEditorState(new ArrayList<>(Collections.singletonList(AttachPersistInfo.fromFile(file))));
        TransactionWrapper.wrap(new SaveSendMessageParamsCmd(app, params)).execute(Arbiter.from(app))
                .get(10, TimeUnit.SECONDS);
        return params;
    }

    /**
     * The bytes of the attachment of the account's mail, as the server hands them out.
     */
    private byte[] attachmentOf(String login, String messageId, String name) throws Exception {
        String token = AccountManager.get(app).peekAuthToken(new Account(login, "aol.mail.login.app"),
                TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access"));
        HttpURLConnection link = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/messages/attaches/download?id="
                + messageId + "&name=" + name).openConnection();
        // Only the first request carries the bearer token; the second request to the returned URL
        // sends none.
        link.setRequestProperty("Authorization", "Bearer " + token);
        String url;
        try (InputStream in = link.getInputStream()) {
            url = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body").getString("url");
        }
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Lists folder 0 of the account through a server command group and returns the id of the first
     * mail with the subject. The cast to CommandStatus.OK throws if the request did not succeed,
     * and no match raises an AssertionError.
     */
    private String idOf(MailboxContext mailbox, String subject) throws Exception {
        ServerCommandGroup group = new ServerCommandGroup(app, mailbox, GetMailListRequest.class);
        group.addCommand(new GetMailListRequest(app, new GetMailListRequest.Params(mailbox, 0L, null, null, 0, 60, null)));
        for (Object message : (List<?>) ((CommandStatus.OK<?>) group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS)).getData()) {
            if (subject.equals(((MailMessage) message).getSubject())) {
                return ((MailMessage) message).getId();
            }
        }
        throw new AssertionError("no mail " + subject);
    }

    @Test
    public void aMailWithAnAttachmentArrivesWithItsBytes() throws Exception {
        File file = new File(app.getCacheDir(), "beach.jpg");
        // Five known bytes, so the downloaded attachment can be compared byte for byte.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        SendMessagePersistParamsImpl params = saveMailWith(file);

        runService();

        assertNull(stored(params));
        MailboxContext bob = TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, attachmentOf("bob@localhost", idOf(bob, "Photos"), "beach.jpg"));
    }

    @Test
    public void aMailWhoseAttachmentIsGoneStaysQueuedUnsent() throws Exception {
        File file = new File(app.getCacheDir(), "gone.jpg");
        Files.write(file.toPath(), new byte[]{1});
        SendMessagePersistParamsImpl params = saveMailWith(file);
        // The copy the saved mail keeps goes.
        new File(params.getAttachInfos().get(0).getPath()).delete();

        runService();

        // The row is still queued, and the sender's folder must not list the subject.
        assertNotNull(stored(params));
        assertFalse(TestMailServer.subjectsIn(app, mailbox, 500000L).contains("Photos"));
    }

    @Test
    public void aMailThatCannotReachTheServerStaysQueuedAndIsSentAtTheNextStart() throws Exception {
        SendMessagePersistParamsImpl params = saveMail();
        // Points api_url at port 1 on localhost, where nothing listens, so the first run cannot
        // connect.
        System.setProperty("api_url", "http://localhost:1");

        runService();
        assertNotNull(stored(params));

        // Restoring the server's URL lets the second run send the row that the first run left
        // queued.
        System.setProperty("api_url", server.getUrl());
        runService();
        assertNull(stored(params));
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500000L).contains("Hello"));
    }

    @Test
    public void cancelSendingOfAnAccountAsItLogsOutDeletesItsMailsUnsent() throws Exception {
        SendMessagePersistParamsImpl params = saveMail();

        // cancelSending starts the service with the logout action, and handleStarted picks that
        // intent rather than the plain start intent.
        SendMailService.cancelSending(app, LOGIN);
        handleStarted("aol.mail.login.app.ACCOUNT_LOGOUT");

        assertNull(stored(params));
        // The row is gone, yet the sender's folder does not list it, so it was deleted without
        // being sent.
        assertFalse(TestMailServer.subjectsIn(app, mailbox, 500000L).contains("Hello"));
    }
}
