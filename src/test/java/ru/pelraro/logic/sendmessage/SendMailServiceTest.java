package ru.pelraro.logic.sendmessage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SaveSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectSendMessagePersistParamsById;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendMailServiceTest {

    private static final String LOGIN = "user@localhost";
    private static final String TOKEN_TYPE = TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access");

    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private Application app;
    private volatile int answerStatus = 200;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Account account = new Account(LOGIN, "aol.mail.login.app");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, TOKEN_TYPE, "token1");
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("api_url", "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("api_url");
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            synchronized (requests) {
                // The configuration check of the start is not a request under test.
                if (!exchange.getRequestURI().getPath().startsWith("/api/v1/config/")) {
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                            + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        byte[] bytes = ("{\"status\":" + answerStatus + ",\"body\":{\"id\":\"m1\"}}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private SendMessagePersistParamsImpl saveMail() throws Exception {
        SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
        params.setLogin(LOGIN);
        params.setTo("friend@localhost");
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
    public void aQueuedMailIsSentToTheServerAndThenDeleted() throws Exception {
        SendMessagePersistParamsImpl params = saveMail();

        runService();

        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /api/v1/messages/send?email=user%40localhost "));
        assertTrue(requests.get(0), requests.get(0).contains("to=friend%40localhost"));
        assertTrue(requests.get(0), requests.get(0).contains("subject=Hello"));
        assertNull(stored(params));
    }

    @Test
    public void aMailTheServerRefusesStaysQueuedAndIsSentAtTheNextStart() throws Exception {
        answerStatus = 500;
        SendMessagePersistParamsImpl params = saveMail();

        runService();
        assertNotNull(stored(params));

        answerStatus = 200;
        runService();
        assertEquals(2, requests.size());
        assertNull(stored(params));
    }

    @Test
    public void cancelSendingOfAnAccountAsItLogsOutDeletesItsMailsUnsent() throws Exception {
        SendMessagePersistParamsImpl params = saveMail();

        SendMailService.cancelSending(app, LOGIN);
        handleStarted("aol.mail.login.app.ACCOUNT_LOGOUT");

        assertNull(stored(params));
        assertTrue(requests.isEmpty());
    }
}
