package ru.pelraro.logic.cmd;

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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeAvatarFlowTest {

    private static final String LOGIN = "user@localhost";

    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private Application app;
    private byte[] picture;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Account account = new Account(LOGIN, "aol.mail.login.app");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account,
                TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access"), "token1");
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

    /** Keeps the uploaded picture and hands it out as the address's avatar. */
    private void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        synchronized (requests) {
            // The configuration check of the start is not a request under test.
            if (!exchange.getRequestURI().getPath().startsWith("/api/v1/config/")) {
                requests.add(request);
            }
        }
        if (request.equals("POST /api/v1/user/avatar/set")) {
            picture = body;
            body = "{\"status\":200,\"body\":{\"url\":\"/avatar?email=user%40localhost\"}}".getBytes(StandardCharsets.UTF_8);
        } else {
            body = picture;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    @Test
    public void theNewAvatarIsUploadedAndLoadedAgainForTheLogin() throws Exception {
        AvatarLoader avatars = Locator.from(app).locate(AvatarLoader.class);
        assertNull(avatars.forLogin(LOGIN).build(app).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS));
        File file = new File(app.getCacheDir(), "avatar.png");
        try (InputStream in = app.getResources().openRawResource(aol.mail.login.app.R.drawable.avatar)) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        MailboxContext mailboxContext = new BaseMailboxContext(new MailboxProfile(LOGIN));
        ChangeAvatarFlow flow = new ChangeAvatarFlow(app, mailboxContext, file.getPath(), null);

        flow.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);

        assertTrue(flow.isOK());
        assertEquals("[GET /avatar, POST /api/v1/user/avatar/set, GET /avatar]", requests.toString());
        assertNotNull(avatars.forLogin(LOGIN).getAvatarDrawable(LOGIN, app));
    }
}
