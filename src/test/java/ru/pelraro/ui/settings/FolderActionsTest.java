/*
 * Drives the folder entries of SettingsActivity. Each action taps a preference row, answers the
 * entry's dialog if it has one, and builds the FolderActionsActivity that the tap starts. That
 * screen sends the request and reports the outcome with a toast. Results are checked against the
 * server by running GetFoldersRequest or GetMailListRequest in a ServerCommandGroup and unwrapping
 * the CommandStatus.OK data, so the assertions never read the app's local database. setUp loads
 * the folders into the app before any test runs.
 */
package ru.pelraro.ui.settings;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.server.DeleteFolder;
import ru.pelraro.data.cmd.server.GetFoldersRequest;
import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadFoldersCommand;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating and deleting a folder and marking all mails of a folder read from the settings screen's
 * folder entries, on the mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderActionsTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    /**
     * Kept from setUp so the checks can build server commands for the same signed-in mailbox.
     */
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        mailbox = TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
        new LoadFoldersCommand(app, mailbox).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private void settle() throws InterruptedException {
        // Settles with a count of 4, where the other settings tests use 5.
        TestMailServer.settle(app, 4);
    }

    /**
     * Taps the settings entry, lets the dialog of the entry do its part, and opens the screen it
     * starts.
     */
    private FolderActionsActivity useEntry(String key, EntryInput input) throws Exception {
        // Rows of the preference list are matched to preferences by the same index i, and every
        // row whose preference key equals the key is clicked.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView entries = settings.findViewById(android.R.id.list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (key.equals(settings.getPreferenceScreen().getPreference(i).getKey())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        // Runs the main looper so the entry's dialog, or the start of its screen, is posted before
        // any input is entered.
        ShadowLooper.idleMainLooper();
        // A null input is for entries that start their screen without a dialog of their own, as
        // mark_all_read does.
        if (input != null) {
            input.enter(settings);
            ShadowLooper.idleMainLooper();
        }
        // The screen the entry asked for is taken from the shadow's record of started intents and
        // built with that same intent. settle then lets its request finish.
        Intent next = shadowOf(settings).getNextStartedActivity();
        FolderActionsActivity host = Robolectric.buildActivity(FolderActionsActivity.class, next).setup().get();
        settle();
        return host;
    }

    /**
     * Types the name into the entry's edit text and presses the dialog's positive button.
     */
    private FolderActionsActivity createFolder(final String name) throws Exception {
        return useEntry("create_folder", new EntryInput() {
            @Override
            public void enter(SettingsActivity settings) {
                ((EditTextPreference) settings.findPreference("create_folder")).getEditText().setText(name);
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        });
    }

    private FolderActionsActivity deleteFolder(final String name) throws Exception {
        return useEntry("delete_folder", new EntryInput() {
            @Override
            public void enter(SettingsActivity settings) {
                ListPreference folders = (ListPreference) settings.findPreference("delete_folder");
                // The dialog item is picked by the folder name's position among the names the
                // preference lists.
                int index = Arrays.asList(folders.getEntries()).indexOf(name);
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
            }
        });
    }

    /**
     * Lists the folder names the server returns now, in the order it returns them.
     */
    private List<String> serverFolders() throws Exception {
        ServerCommandGroup group = new ServerCommandGroup(app, mailbox, GetFoldersRequest.class);
        group.addCommand(new GetFoldersRequest(app, new ServerCommandEmailParams(mailbox)));
        Object status = group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
        List<String> names = new ArrayList<>();
        // The status is cast to CommandStatus.OK, so any other outcome fails the test with a
        // ClassCastException.
        for (Object folder : (List<?>) ((CommandStatus.OK<?>) status).getData()) {
            names.add(((MailBoxFolder) folder).getName());
        }
        return names;
    }

    @Test
    public void aFolderCreatedIsThenDeleted() throws Exception {
        FolderActionsActivity host = createFolder("Travel");

        assertEquals(app.getString(R.string.add_folder_status_ok), ShadowToast.getTextOfLatestToast());
        // The folder list is passed as the assertion message, so a failure shows what the server
        // holds.
        assertTrue(serverFolders().toString(), serverFolders().contains("Travel"));
        // The host screen finishes itself after reporting the creation.
        assertTrue(host.isFinishing());

        deleteFolder("Travel");
        assertEquals(app.getString(R.string.delete_folder_status_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(serverFolders().toString(), !serverFolders().contains("Travel"));
    }

    /**
     * The folder is deleted on the server directly, through the ids of the local rows named
     * Travel. The entry's own delete then finds the folder missing on the server and must report
     * that.
     */
    @Test
    public void aFolderGoneFromTheServerIsToldSo() throws Exception {
        createFolder("Travel");
        for (MailBoxFolder folder : MailContentProvider.<MailBoxFolder, Integer>getDao(app, MailBoxFolder.class)
                .queryForEq("name", "Travel")) {
            ServerCommandGroup group = new ServerCommandGroup(app, mailbox, DeleteFolder.class);
            group.addCommand(new DeleteFolder(app, new DeleteFolder.Params(mailbox, folder.getId())));
            group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
        }

        deleteFolder("Travel");
        assertEquals(app.getString(R.string.delete_folder_status_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderWithoutANameIsNotCreated() throws Exception {
        List<String> before = serverFolders();
        // An empty name must get the error toast and leave the server's folder list exactly as
        // before.
        createFolder("");

        assertEquals(app.getString(R.string.add_folder_status_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, serverFolders());
    }

    @Test
    public void markAllReadLeavesNoUnreadMailInTheFolderOnTheServer() throws Exception {
        ((MailApplication) app).getDataManager().setSelectedFolderId(0L);
        // The seeded mail must hold unread messages in folder 0; otherwise the test would prove
        // nothing.
        assertTrue(unreadInInbox() > 0);

        // This entry has no input. Its confirmation is a support-library AlertDialog shown by the
        // host screen itself.
        FolderActionsActivity host = useEntry("mark_all_read", null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(0, unreadInInbox());
        assertTrue(host.isFinishing());
    }

    /**
     * Counts the unread messages in the single list the server returns for folder 0 with the
     * arguments shown; only that one reply is counted.
     */
    private int unreadInInbox() throws Exception {
        ServerCommandGroup group = new ServerCommandGroup(app, mailbox, GetMailListRequest.class);
        group.addCommand(new GetMailListRequest(app, new GetMailListRequest.Params(mailbox, 0L, null, null, 0, 60, null)));
        Object status = group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
        int unread = 0;
        for (Object message : (List<?>) ((CommandStatus.OK<?>) status).getData()) {
            unread += ((MailMessage) message).isUnread() ? 1 : 0;
        }
        return unread;
    }

    /**
     * The step a test takes inside an entry's dialog, run after the entry's tap has been handled.
     */
    private interface EntryInput {
        void enter(SettingsActivity settings);
    }
}
