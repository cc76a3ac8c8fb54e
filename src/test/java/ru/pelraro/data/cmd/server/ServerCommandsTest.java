/*
 * Runs folder, mail and auth commands against a test mail server, each inside its own
 * ServerCommandGroup. It then checks the server's state with read commands or
 * TestMailServer.subjectsIn. Each test starts a fresh server with one account signed in. The cases
 * cover: creating and listing a folder, moving a mail and marking a thread read, deleting a folder
 * the server lacks, opening a password-locked folder, and dropping a refused token.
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

import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.content.FolderInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.NetworkCommandStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The mail server commands against the mail server stand-in, signed in as one of its accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest {

    private static final String LOGIN = "alice@localhost";
    /**
     * The token type under which the tests store and read the account's auth token.
     */
    private static final String TOKEN_TYPE = TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access");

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

    private Object run(MailCommand<?, ?> command) throws Exception {
        // Each command gets its own group keyed on its class. The group's future value is what the
        // tests check.
        ServerCommandGroup group = new ServerCommandGroup(app, mailbox, command.getClass());
        group.addCommand(command);
        return group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    private List<String> subjectsIn(long folderId) throws Exception {
        return TestMailServer.subjectsIn(app, mailbox, folderId);
    }

    @Test
    public void aCreatedFolderIsListedByTheServerUnderItsNewId() throws Exception {
        // CreateFolder's OK data is the new folder's id, as a Long.
        long id = (Long) ((CommandStatus.OK<?>) run(new CreateFolder(app, new CreateFolder.Params(mailbox, "Travel")))).getData();

        List<?> folders = (List<?>) ((CommandStatus.OK<?>) run(new GetFoldersRequest(app, new ServerCommandEmailParams(mailbox)))).getData();
        boolean listed = false;
        for (Object folder : folders) {
            // |= collects the result across the loop, so listed is true if any folder has both the
            // new id and the name.
            listed |= ((MailBoxFolder) folder).getId() == id && "Travel".equals(((MailBoxFolder) folder).getName());
        }
        assertTrue(listed);
    }

    @Test
    public void aMoveAndAThreadMarkChangeTheServersMails() throws Exception {
        // Moves mail "a3" into folder 1, which is passed as the string "1".
        run(new MoveMessage(app, new MoveMessage.Params(mailbox, "1", new String[]{"a3"})));
        assertTrue(subjectsIn(1).contains("Quarterly report"));
        assertFalse(subjectsIn(0).contains("Quarterly report"));

        run(new MarkThreadCommand(app, new MarkThreadCommand.Params(mailbox, new String[]{"t1"}, MarkOperation.UNREAD_UNSET)));
        // Lists the mails of thread "t1" so each one can be checked as read.
        Object status = run(new GetMailListRequest(app, new GetMailListRequest.Params(mailbox, null, "t1", null, 0, 60, null)));
        for (Object message : (List<?>) ((CommandStatus.OK<?>) status).getData()) {
            assertFalse(((MailMessage) message).isUnread());
        }
    }

    @Test
    public void aFolderTheServerNoLongerHasEndsWithFolderNotExist() throws Exception {
        // 7 is a folder id the server does not have.
        Object result = run(new DeleteFolder(app, new DeleteFolder.Params(mailbox, 7L)));

        // The error status carries the id of the missing folder.
        assertEquals(7L, ((MailCommandStatus.ERROR_FOLDER_NOT_EXIST) result).getData().longValue());
    }

    @Test
    public void aLockedFolderIsDeniedUntilItsPasswordOpensIt() throws Exception {
        // Folder 2 is locked, so listing it before logging in is denied.
        Object denied = run(new GetMailListRequest(app, new GetMailListRequest.Params(mailbox, 2L, null, null, 0, 60, null)));
        assertTrue(denied instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED);

        // The folder's id together with its password, sent by FolderLoginCommandImpl.
        FolderInfo folder = new FolderInfo(2L, "secret");
        assertTrue(run(new FolderLoginCommandImpl(app, new FolderLoginCommandImpl.Params(mailbox, folder))) instanceof CommandStatus.OK);
        // After the folder login succeeds, the locked folder's mails can be listed.
        assertEquals(List.of("Your statement"), subjectsIn(2));
    }

    @Test
    public void aRefusedTokenIsDroppedAndTheRetryFindsNoNewOne() throws Exception {
        Account account = new Account(LOGIN, "aol.mail.login.app");
        // Stores a token that the server will refuse under the account's token type.
        AccountManager.get(app).setAuthToken(account, TOKEN_TYPE, "expired");

        Object result = run(new UpdateFolder(app, new UpdateFolder.Params(mailbox, 1L, "Old bills")));

        // After the refusal the token has been removed, so peekAuthToken returns null. With no new
        // token found, the command ends with NO_AUTH.
        assertNull(AccountManager.get(app).peekAuthToken(account, TOKEN_TYPE));
        assertTrue(result instanceof NetworkCommandStatus.NO_AUTH);
    }
}
