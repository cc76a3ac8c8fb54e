/*
 * Runs the app's database commands through the Arbiter against a Robolectric database and checks
 * the rows they leave. The commands cover folder merging, message deletion and undo, clearing one
 * account's data, message flags, and dumping tables to a file. Fixtures are written directly
 * through the ORMLite DAOs from MailContentProvider. The two accounts LOGIN and OTHER reuse the
 * same ids, so each test can check that a command touches only its own account. run blocks on the
 * command and returns its result, which the tests cast to CommandResult.Result or pass to
 * DatabaseCommand.statusOK.
 */
package ru.pelraro.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.ClearProfileDataCommand;
import ru.pelraro.data.cmd.database.ClearProfileDbCommand;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DatabaseResult;
import ru.pelraro.data.cmd.database.DeleteMessageCommand;
import ru.pelraro.data.cmd.database.MakeDatabaseDumpCommand;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.database.UndoDbCmd;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.AccountItemParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseCommandsTest {

    private static final String LOGIN = "user@localhost";
    private static final String OTHER = "other@localhost";

    private Context app;
    private Dao<MailBoxFolder, Integer> folders;
    private Dao<MailMessage, Integer> messages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DAOs used both to create fixtures and to inspect what the commands left behind.
        folders = MailContentProvider.getDao(app, MailBoxFolder.class);
        messages = MailContentProvider.getDao(app, MailMessage.class);
    }

    /**
     * Blocks on the command's observable until it finishes and returns its result, or throws if
     * get fails.
     */
    private Object run(MailCommand<?, ?> command) throws Exception {
        return command.execute(Arbiter.from(app)).get();
    }

    private MailBoxFolder folder(long id, String name, String account) throws SQLException {
        MailBoxFolder folder = new MailBoxFolder(name, id);
        folder.setAccountName(account);
        folders.create(folder);
        return folder;
    }

    private MailMessage message(String id, String account) throws SQLException {
        MailMessage message = new MailMessage(id, account, 0);
        message.setSubject("Subject " + id);
        messages.create(message);
        return message;
    }

    private List<String> folderNames(String account) throws SQLException {
        List<String> names = new ArrayList<>();
        // Ordered by _id so the list compares in a fixed order; each entry reads id:name, for
        // example "0:Inbox".
        for (MailBoxFolder folder : folders.queryBuilder().orderBy("_id", true).where().eq("account", account).query()) {
            names.add(folder.getId() + ":" + folder.getName());
        }
        return names;
    }

    @Test
    public void mergeFoldersKeepsTheServerListAndMovesTheProfileOffARemovedFolder() throws Exception {
        folder(0, "Inbox", LOGIN);
        folder(7, "Old", LOGIN);
        // The same folder id 7 under OTHER checks that merging LOGIN's list leaves other accounts'
        // folders alone.
        folder(7, "Old", OTHER);
        Dao<MailboxProfile, String> profiles = MailContentProvider.getAccountDao(app);
        MailboxProfile profile = new MailboxProfile(LOGIN);
        // The profile points at folder 7, which the server's list no longer has.
        profile.setFolderId(7);
        profiles.create(profile);

        // The server list is out of id order: Sent 500000, then Incoming 0. After the merge LOGIN
        // holds 0:Incoming and 500000:Sent. Row 0 takes the server's name, and Old is gone.
        List<MailBoxFolder> server = new ArrayList<>(Arrays.asList(new MailBoxFolder("Sent", 500000),
                new MailBoxFolder("Incoming", 0)));
        Object result = run(new MergeFolders(app, new MergeChunkToDb.ChunkParams<>(server, LOGIN)));

        assertTrue(DatabaseCommand.statusOK(result));
        assertEquals(Arrays.asList("0:Incoming", "500000:Sent"), folderNames(LOGIN));
        assertEquals(Arrays.asList("7:Old"), folderNames(OTHER));
        // With folder 7 gone, the profile is expected back on folder 0.
        assertEquals(0, profiles.queryForId(LOGIN).getFolderId());
    }

    /**
     * The rows of a message as they are now, kept the way the app's commands keep them.
     */
    private DatabaseResult keepMessageRows(String id) throws Exception {
        // Selects the message by _id and collects its rows under the mail_message table name. It
        // returns them in a Result2 with count 0. Its DatabaseResult is what UndoDbCmd later
        // restores.
        CommandResult.Result<?, ?> kept = (CommandResult.Result<?, ?>) run(
                new DatabaseCommand<String, MailMessage, Integer>(app, MailMessage.class, id) {
            @Override
            public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) throws SQLException {
                QueryBuilder<MailMessage, Integer> query = dao.queryBuilder();
                query.where().eq("_id", getParams());
                collectRows("mail_message", MailMessage.class, query);
                return new CommandResult.Result2<>(0, getCollectedRows());
            }
        });
        return kept.getDatabaseResult();
    }

    @Test
    public void deletedMessageComesBackByUndo() throws Exception {
        message("m1", LOGIN);
        // The rows are kept before deleting, so undo has the old state to put back.
        DatabaseResult before = keepMessageRows("m1");

        CommandResult.Result<?, ?> deleted = (CommandResult.Result<?, ?>) run(
                new DeleteMessageCommand(app, new AccountItemParams<>("m1", LOGIN)));
        assertEquals(1, deleted.getCount());
        // queryForFirst returns null when no row matches, so the row is gone.
        assertNull(messages.queryBuilder().where().eq("_id", "m1").queryForFirst());

        CommandResult.Result<?, ?> undone = (CommandResult.Result<?, ?>) run(
                new UndoDbCmd<>(app, MailMessage.class, before));
        assertEquals(1, undone.getCount());
        assertEquals("Subject m1", messages.queryBuilder().where().eq("_id", "m1").queryForFirst().getSubject());
    }

    @Test
    public void undoReplacesARowThatTookTheDeletedOnesPlace() throws Exception {
        message("m5", LOGIN);
        DatabaseResult before = keepMessageRows("m5");
        run(new DeleteMessageCommand(app, new AccountItemParams<>("m5", LOGIN)));
        // A new row with the same id and another subject takes the deleted one's place before the
        // undo.
        MailMessage again = new MailMessage("m5", LOGIN, 0);
        again.setSubject("Loaded again");
        messages.create(again);

        run(new UndoDbCmd<>(app, MailMessage.class, before));

        // Undo leaves exactly one row for m5, and it holds the kept subject rather than the new
        // one.
        List<MailMessage> stored = messages.queryForEq("_id", "m5");
        assertEquals(1, stored.size());
        assertEquals("Subject m5", stored.get(0).getSubject());
    }

    @Test
    public void deletingAMessageOfAnotherAccountChangesNothing() throws Exception {
        message("m2", OTHER);
        // m2 exists only under OTHER, so deleting it for LOGIN matches nothing: count 0 and
        // OTHER's row stays.
        CommandResult.Result<?, ?> deleted = (CommandResult.Result<?, ?>) run(
                new DeleteMessageCommand(app, new AccountItemParams<>("m2", LOGIN)));
        assertEquals(0, deleted.getCount());
        assertEquals(1, messages.queryForEq("account", OTHER).size());
    }

    @Test
    public void clearProfileDataDeletesOnlyThatAccountsRows() throws Exception {
        message("m3", LOGIN);
        message("m4", OTHER);
        folder(0, "Inbox", LOGIN);
        folder(0, "Inbox", OTHER);
        MailThread thread = new MailThread("t1", LOGIN);
        MailContentProvider.<MailThread, Integer>getDao(app, MailThread.class).create(thread);
        Dao<MailThreadRepresentation, Integer> representations = MailContentProvider.getDao(app, MailThreadRepresentation.class);
        // A representation of LOGIN's thread, so clearing has a dependent row to remove as well.
        representations.create(new MailThreadRepresentation(thread, 0));

        CommandResult.Result<?, ?> result = (CommandResult.Result<?, ?>) run(
                new ClearProfileDataCommand(app, new MailboxProfile(LOGIN)));

        // Four matches LOGIN's created rows: message m3, folder Inbox, thread t1 and its
        // representation.
        assertEquals(4, result.getCount());
        assertEquals(0, representations.countOf());
        assertTrue(messages.queryForEq("account", LOGIN).isEmpty());
        assertTrue(folderNames(LOGIN).isEmpty());
        assertEquals(1, messages.queryForEq("account", OTHER).size());
        assertEquals(Arrays.asList("0:Inbox"), folderNames(OTHER));
    }

    private static MailboxContext mailbox(String login) {
        // The mailbox context through which SetMessagesFlagCommand gets the account whose rows it
        // changes.
        return new BaseMailboxContext(new MailboxProfile(login));
    }

    /**
     * Reads the local changes bitmask of the row with this id in this account.
     */
    private int changes(String id, String account) throws SQLException {
        return messages.queryBuilder().where().eq("_id", id).and().eq("account", account).queryForFirst()
                .getLocalChangesBitmask();
    }

    @Test
    public void messageFlagIsSetAndClearedOnlyInTheMailboxsAccount() throws Exception {
        message("m6", LOGIN);
        message("m6", OTHER);
        String[] ids = {"m6"};

        // Setting flag 2 on m6 for LOGIN changes one row, whose bitmask becomes 4; OTHER's m6
        // stays at 0.
        Object set = run(new SetMessagesFlagCommand(app, SetMessagesFlagCommand.FlagParams.setFlags(mailbox(LOGIN), 2, ids)));
        assertEquals(1, ((CommandResult.Result<?, ?>) set).getCount());
        assertEquals(4, changes("m6", LOGIN));
        assertEquals(0, changes("m6", OTHER));

        // Clearing the same flag brings LOGIN's bitmask back to 0.
        run(new SetMessagesFlagCommand(app, SetMessagesFlagCommand.FlagParams.clearFlags(mailbox(LOGIN), 2, ids)));
        assertEquals(0, changes("m6", LOGIN));
    }

    /**
     * Stores a loaded mail's content for the account and returns it, so that attach rows can refer
     * to it.
     */
    private MailMessageContent loadedMail(String id, String account) throws SQLException {
        MailMessageContent content = new MailMessageContent(id, account);
        MailContentProvider.getMailsContentDao(app).create(content);
        return content;
    }

    @Test
    public void clearProfileDbWipesTheAccountsProfileMailsAndCachedContentOnly() throws Exception {
        Dao<MailboxProfile, String> profiles = MailContentProvider.getAccountDao(app);
        profiles.create(new MailboxProfile(LOGIN));
        profiles.create(new MailboxProfile(OTHER));
        message("m7", LOGIN);
        message("m7", OTHER);
        Dao<AttachLink, Integer> links = MailContentProvider.getDao(app, AttachLink.class);
        links.create(new AttachLink("f1", loadedMail("m7", LOGIN)));
        Dao<Attach, Integer> attaches = MailContentProvider.getDao(app, Attach.class);
        // OTHER's attachment must survive the clearing, while LOGIN's attach link is deleted.
        attaches.create(new Attach("1", OTHER, loadedMail("m7", OTHER)));
        File prefetched = new File(app.getCacheDir(), "prefetched");
        assertTrue(prefetched.createNewFile());
        // Points every attach link at a real cache file, so the test can check that clearing
        // deletes the file too.
        links.updateRaw("update " + AttachLink.TABLE_NAME + " set path_to_prefetch = ?", prefetched.getPath());

        Object result = run(new ClearProfileDbCommand(app, new MailboxProfile(LOGIN)));

        assertTrue(DatabaseCommand.statusOK(result));
        assertNull(profiles.queryForId(LOGIN));
        assertTrue(messages.queryForEq("account", LOGIN).isEmpty());
        assertTrue(MailContentProvider.getMailsContentDao(app).queryForEq("account", LOGIN).isEmpty());
        assertEquals(0, links.countOf());
        assertFalse(prefetched.exists());
        assertEquals(OTHER, profiles.queryForId(OTHER).getLogin());
        assertEquals(1, messages.queryForEq("account", OTHER).size());
        assertEquals(1, attaches.queryForEq("account", OTHER).size());
    }

    @Test
    public void databaseDumpWritesEachTableWithItsColumnsAndRows() throws Exception {
        MailContentProvider.<BannersContent, Integer>getDao(app, BannersContent.class).create(new BannersContent());
        // The dumps directory does not exist beforehand, and the file is read afterwards, so the
        // command must create it.
        File dump = new File(app.getCacheDir(), "dumps/db.txt");

        Object result = run(new MakeDatabaseDumpCommand(app, dump));

        assertTrue(DatabaseCommand.statusOK(result));
        String text = new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8);
        // Each table is written as its name, a tab-separated header of its columns, then one line
        // per row. The banners row created above starts with id 1.
        assertTrue(text, text.contains("banners_content\n_id\tlocation_type\tsender\tcategory\tsender_regex\tlocation_filter\tmail_list_size\tsettings\n1\t"));
        // A table with no rows has its header followed by an empty line.
        assertTrue(text, text.contains("advertising_settings\n_id\tforeground_reload\texcluded_folders\tscreen_visits_before_show\n\n"));
    }

    @Test
    public void databaseDumpToAFileThatCannotBeWrittenFails() throws Exception {
        File notADirectory = new File(app.getCacheDir(), "plain");
        // A plain file used as the parent directory makes the dump path unwritable.
        assertTrue(notADirectory.createNewFile());

        Object result = run(new MakeDatabaseDumpCommand(app, new File(notADirectory, "db.txt")));

        // The failure comes back as the IOException in the command's result, not as an exception
        // from get.
        assertTrue(((CommandResult.Result<?, ?>) result).getError() instanceof java.io.IOException);
    }
}
