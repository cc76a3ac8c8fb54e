package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest {

    private static final String LOGIN = "user@localhost";
    private static final String TOKEN_TYPE = TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access");

    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private Application app;
    private Account account;
    private MailboxContext mailboxContext;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        account = new Account(LOGIN, "aol.mail.login.app");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, TOKEN_TYPE, "token1");
        mailboxContext = new BaseMailboxContext(new MailboxProfile(LOGIN));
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
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " "
                + exchange.getRequestHeaders().getFirst("Authorization");
        int status;
        synchronized (requests) {
            // The configuration check of the start is not a request under test.
            if (!exchange.getRequestURI().getPath().startsWith("/api/v1/config/")) {
                requests.add(request);
            }
        }
        if (request.contains("Bearer token1") && request.contains("/folders/add")) {
            status = 200;
            body = "{\"status\":200,\"body\":{\"id\":42}}";
        } else if (request.contains("/folders/remove")) {
            status = 200;
            body = "{\"status\":404,\"body\":{}}";
        } else {
            status = 403;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object run(ServerCommandGroup group) throws Exception {
        return group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void createFolderPostsTheNameWithTheAccountsTokenAndGetsTheNewId() throws Exception {
        ServerCommandGroup group = new ServerCommandGroup(app, mailboxContext, CreateFolder.class);
        group.addCommand(new CreateFolder(app, new CreateFolder.Params(mailboxContext, "Bills")));

        Object result = run(group);

        assertEquals(42L, ((CommandStatus.OK<?>) result).getData());
        assertEquals("POST /api/v1/folders/add?email=user%40localhost name=Bills Bearer token1", requests.get(0));
    }

    @Test
    public void deletingAFolderTheServerDoesNotKnowEndsWithFolderNotExist() throws Exception {
        ServerCommandGroup group = new ServerCommandGroup(app, mailboxContext, DeleteFolder.class);
        group.addCommand(new DeleteFolder(app, new DeleteFolder.Params(mailboxContext, 7L)));

        Object result = run(group);

        assertEquals(7L, ((MailCommandStatus.ERROR_FOLDER_NOT_EXIST) result).getData().longValue());
    }

    @Test
    public void anExpiredSessionDropsTheTokenAndTheRetryAsksTheAccountForANewOne() throws Exception {
        AccountManager.get(app).setAuthToken(account, TOKEN_TYPE, "expired");
        ServerCommandGroup group = new ServerCommandGroup(app, mailboxContext, UpdateFolder.class);
        group.addCommand(new UpdateFolder(app, new UpdateFolder.Params(mailboxContext, 7L, "Old bills")));

        Object result = run(group);

        // The retry finds no new token (no authenticator here), so it ends before a second request.
        assertEquals(1, requests.size());
        assertNull(AccountManager.get(app).peekAuthToken(account, TOKEN_TYPE));
        assertTrue(result instanceof NetworkCommandStatus.NO_AUTH);
    }
}
