/*
 * Runs the account commands against a test mail server that is started before each test and
 * stopped after it, with one account signed in. Deleting an account takes two steps. First
 * DeleteAccountCommand returns a token and a digit count, and the server places a call whose
 * caller number ends in the code. Then DeleteAccountConfirmCommand sends back the token and the
 * code. A later GetUserInfoCommand shows whether the account still exists. The name edit test
 * checks what ends up in the Android account's user data.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.logic.cmd.UserEditFlowCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The account commands against the mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCommandsTest {

    /**
     * The number the server calls; codeOfTheCall looks up the last call to it.
     */
    private static final String PHONE = "+15550001234";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        // signIn returns the mailbox context of the signed-in account, and every command here is
        // built with it.
        mailbox = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next test start a fresh one.
        TestMailServer.stop(server);
    }

    private Object run(MailCommand<?, ?> command) throws Exception {
        // Waits at most ten seconds for the command's future and returns whatever status it holds.
        return command.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    private TokenSendResult requestDeletion() throws Exception {
        // The casts assume the request succeeded. An error status makes them throw
        // ClassCastException.
        return (TokenSendResult) ((CommandStatus.OK<?>) run(new DeleteAccountCommand(app, new DeleteAccountCommand.Params(mailbox)))).getData();
    }

    /**
     * The code is the last digits of the number the server calls the phone from.
     */
    private String codeOfTheCall(TokenSendResult sent) {
        String number = server.getStore().lastCallTo(PHONE);
        // The value from getPhone is used as a count of trailing digits. For example, a 12-digit
        // caller number and a count of 4 give substring(8), which is the last four digits.
        return number.substring(number.length() - sent.getPhone());
    }

    @Test
    public void theCodeOfTheCallConfirmsTheDeletionOfTheAccount() throws Exception {
        TokenSendResult sent = requestDeletion();

        Object confirmed = run(new DeleteAccountConfirmCommand(app,
                new DeleteAccountConfirmCommand.Params(mailbox, sent.getToken(), codeOfTheCall(sent))));

        assertTrue(confirmed instanceof CommandStatus.OK);
        // User info no longer loading after the confirm is taken as proof that the account is
        // gone.
        assertFalse(run(new GetUserInfoCommand(app, new ServerCommandEmailParams(mailbox))) instanceof CommandStatus.OK);
    }

    @Test
    public void wrongCodesAreRefusedUntilTooManyVoidTheRequest() throws Exception {
        TokenSendResult sent = requestDeletion();
        // Picks a code that cannot match the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        String wrong = codeOfTheCall(sent).equals("0000") ? "1111" : "0000";
        DeleteAccountConfirmCommand.Params params = new DeleteAccountConfirmCommand.Params(mailbox, sent.getToken(), wrong);

        // The first wrong code is refused with AccountServerError, and the same params are then
        // sent twice more.
        assertTrue(run(new DeleteAccountConfirmCommand(app, params)) instanceof AccountServerError);
        run(new DeleteAccountConfirmCommand(app, params));
        Object third = run(new DeleteAccountConfirmCommand(app, params));

        // The third wrong attempt returns ATTEMPTS_EXCEEDED, carrying the attempt count 3.
        assertEquals(Integer.valueOf(3), ((MailCommandStatus.ATTEMPTS_EXCEEDED) third).getData());
        // User info still loads, so refused codes did not delete the account.
        assertTrue(run(new GetUserInfoCommand(app, new ServerCommandEmailParams(mailbox))) instanceof CommandStatus.OK);
    }

    /**
     * A new name, once the server took it, is what the account screens read from the account.
     */
    @Test
    public void editedNameIsStoredWithTheAccount() throws Exception {
        // The factory builds the name edit for this mailbox, and UserEditFlowCommand runs it
        // against the server.
        UserEditCommand edit = new UserEditCommandFactory(app, mailbox).createNameCommand("Ann", "Lee");
        Object status = run(new UserEditFlowCommand(app, mailbox, edit));
        assertTrue(status instanceof CommandStatus.OK);
        // The Android account is found by login and account type. The first name is read from its
        // user data under a fixed key.
        Account account = new Account("alice@localhost", "aol.mail.login.app");
        assertEquals("Ann", AccountManager.get(app).getUserData(account, "account_key_first_name"));
    }
}
