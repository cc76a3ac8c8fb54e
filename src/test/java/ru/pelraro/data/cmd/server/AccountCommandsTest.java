package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.cmd.UserEditFlowCommand;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account commands against an account server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCommandsTest {

    private HttpServer server;
    private Application app;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        answer("/api/v1/user/delete", "{\"status\":200,\"body\":{\"token\":\"t1\",\"phone\":4,\"timeout\":60}}");
        answer("/api/v1/user/phone/check", "{\"status\":400,\"body\":{\"error\":\"ATTEMPTS_EXCEEDED\",\"attempts\":3}}");
        answer("/api/v1/user/edit", "{\"status\":200,\"body\":{}}");
        answer("/api/v1/user/profile", "{\"status\":200,\"body\":{\"first_name\":\"Ann\",\"last_name\":\"Lee\"}}");
        server.start();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("new_mail_api_url", "http://localhost:" + server.getAddress().getPort()).commit();
        Account account = new Account("user@localhost", "aol.mail.login.app");
        AccountManager.get(app).addAccountExplicitly(account, "secret", null);
        AccountManager.get(app).setAuthToken(account, "ru.pelraro.mpop.token", "session");
        mailbox = new BaseMailboxContext(new MailboxProfile("user@localhost"));
    }

    private void answer(String path, String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object run(MailCommand<?, ?> command) throws Exception {
        return command.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    /**
     * Deleting the account by phone: the request gives the token and the code's length; a code
     * refused too often ends with ATTEMPTS_EXCEEDED, which the screens show as such.
     */
    @Test
    public void deletionGivesTokenAndTooManyWrongCodesAreRefused() throws Exception {
        Object requested = run(new DeleteAccountCommand(app, new DeleteAccountCommand.Params(mailbox)));
        TokenSendResult sent = (TokenSendResult) ((CommandStatus.OK) requested).getData();
        assertEquals("t1", sent.getToken());
        assertEquals(4, sent.getPhone());

        Object checked = run(new DeleteAccountCheckCommand(app,
                new DeleteAccountConfirmCommand.Params(mailbox, sent.getToken(), "0000")));
        assertTrue(checked instanceof MailCommandStatus.ATTEMPTS_EXCEEDED);
        assertEquals(Integer.valueOf(3), ((MailCommandStatus.ATTEMPTS_EXCEEDED) checked).getData());
    }

    /**
     * A new name, once the server took it, is what the account screens read from the account.
     */
    @Test
    public void editedNameIsStoredWithTheAccount() throws Exception {
        UserEditCommand edit = new UserEditCommandFactory(app, mailbox).createNameCommand("Ann", "Lee");
        Object status = run(new UserEditFlowCommand(app, mailbox, edit));
        assertTrue(status instanceof CommandStatus.OK);
        Account account = new Account("user@localhost", "aol.mail.login.app");
        assertEquals("Ann", AccountManager.get(app).getUserData(account, "account_key_first_name"));
    }
}
