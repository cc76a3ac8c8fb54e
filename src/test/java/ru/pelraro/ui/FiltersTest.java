/*
 * Exercises creating, editing and deleting a mail filter through the filter list and the filter
 * form, then reads the server's own copy over its HTTP API instead of trusting the screens. setUp
 * signs in and loads the folder list synchronously, which the form's destination folder dialog
 * needs. openFilters goes from the settings screen to the list, open resolves and builds the form
 * from a list intent, chooseFolder picks a destination, and serverFilters fetches the stored
 * filters with a newly issued token. Each UI step is followed by settle so background commands and
 * main-looper work finish before the assertions run.
 */
package ru.pelraro.ui;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.logic.cmd.LoadFoldersCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mail filters, as the settings screen opens them: one is created, edited and deleted on the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext mailbox = TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
        // Waits up to 10 seconds for the folders; get throws on timeout or failure, so setUp fails
        // at once instead of later in chooseFolder.
        new LoadFoldersCommand(app, mailbox).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private void settle() throws InterruptedException {
        // Every wait in this class goes through this one helper with the same number of rounds.
        TestMailServer.settle(app, 3);
    }

    /**
     * Clicks the settings row whose preference key is "filters" instead of building the intent, so
     * the settings-to-filters step is covered too.
     */
    private ActivityController<FilterActivity> openFilters() throws InterruptedException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView entries = settings.findViewById(android.R.id.list);
        // The adapter position is used as the preference index, which relies on list rows and the
        // screen's preferences lining up one to one.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if ("filters".equals(settings.getPreferenceScreen().getPreference(i).getKey())) {
                // performItemClick needs a row view, so one is created from the adapter and passed
                // with its position.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Fails here with a clear message if the row started some other screen.
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FilterActivity> filters = Robolectric.buildActivity(FilterActivity.class, next).setup();
        settle();
        return filters;
    }

    /** The screen an implicit intent of the filter list opens, as the manifest resolves it. */
    private FilterActivity open(Intent intent) throws InterruptedException {
        // Resolving through the package manager checks the manifest's intent filter, not only that
        // FilterActivity accepts the intent when built directly.
        assertEquals(FilterActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        FilterActivity form = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        settle();
        return form;
    }

    /**
     * Opens the destination folder dialog and clicks the row whose text equals the name; if no row
     * matches, no folder is chosen.
     */
    private void chooseFolder(FilterActivity form, String name) throws InterruptedException {
        form.findViewById(R.id.moveTo).performClick();
        settle();
        ListView folders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // Expects each folder row to be a TextView; any other row layout makes this cast
            // throw.
            TextView row = (TextView) folders.getAdapter().getView(i, null, folders);
            if (name.equals(row.getText().toString())) {
                folders.performItemClick(row, i, i);
            }
        }
        // Runs the work the click posted, so the choice reaches the form.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gets a bearer token with a password grant, then lists the account's filters, unwrapping the
     * "body" object of each JSON reply; a non-2xx reply makes getInputStream throw.
     */
    private JSONArray serverFilters() throws Exception {
        HttpURLConnection signIn = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/auth/token").openConnection();
        signIn.setDoOutput(true);
        try (OutputStream out = signIn.getOutputStream()) {
            out.write(("grant_type=password&login=" + LOGIN + "&password=alice-pass").getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(signIn.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("body").getString("access_token");
        HttpURLConnection filters = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/filters").openConnection();
        filters.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = filters.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body").getJSONArray("filters");
        }
    }

    @Test
    public void aFilterIsCreatedEditedAndDeletedOnTheServer() throws Exception {
        ActivityController<FilterActivity> list = openFilters();
        ListView rows = list.get().findViewById(R.id.listView);
        // The account has no filters on the server at the start.
        assertEquals(0, rows.getAdapter().getCount());

        Toolbar toolbar = list.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.toolbar_action_new_filter, 0);
        FilterActivity form = open(shadowOf(list.get()).getNextStartedActivity());
        ((CompoundLetterView) form.findViewById(R.id.from)).getInputView().setText("bob@localhost,");
        chooseFolder(form, "Bills");
        shadowOf(form).clickMenuItem(R.id.toolbar_action_save_filter);
        settle();

        JSONObject created = serverFilters().getJSONObject(0);
        // dest_folder holds the chosen folder's numeric id, not its name.
        assertEquals(1, created.getLong("dest_folder"));
        assertEquals("bob@localhost", created.getJSONArray("conditions").getJSONObject(0).getString("from"));
        assertFalse(created.getBoolean("mark_read"));
        // Saving closes the form once the filter is stored.
        assertTrue(form.isFinishing());

        // Pausing and resuming makes the list load again; rows is the same ListView, so its
        // adapter reflects the new data.
        list.pause().resume();
        settle();
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.filter_edit).performClick();
        FilterActivity edit = open(shadowOf(list.get()).getNextStartedActivity());
        CompoundLetterView from = edit.findViewById(R.id.from);
        // The edit form is filled from the stored filter's first sender condition.
        assertEquals("bob@localhost", from.getEmails().get(0));
        // The second address is added after the first, so the saved filter holds two sender
        // conditions in that order.
        from.getInputView().setText("carol@example.org,");
        edit.findViewById(R.id.mark_as_read_container).performClick();
        shadowOf(edit).clickMenuItem(R.id.toolbar_action_save_filter);
        settle();

        JSONObject edited = serverFilters().getJSONObject(0);
        // The id is unchanged, so the edit updated the filter in place instead of adding a new
        // one.
        assertEquals(created.getInt("id"), edited.getInt("id"));
        assertEquals(2, edited.getJSONArray("conditions").length());
        assertEquals("carol@example.org", edited.getJSONArray("conditions").getJSONObject(1).getString("from"));
        assertTrue(edited.getBoolean("mark_read"));
        // Saving an edit shows the "filter has been changed" toast.
        assertEquals(app.getString(R.string.filter_has_been_changed), ShadowToast.getTextOfLatestToast());

        list.pause().resume();
        settle();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.filter_delete).performClick();
        // Runs the click's posted work so the confirmation dialog exists before its positive
        // button is pressed.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(0, serverFilters().length());
        // The list shows the delete after settling, without the pause and resume used after
        // saving.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void aSenderThatIsNoAddressIsRefused() throws Exception {
        ActivityController<FilterActivity> list = openFilters();
        ((Toolbar) list.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_action_new_filter, 0);
        FilterActivity form = open(shadowOf(list.get()).getNextStartedActivity());
        ((CompoundLetterView) form.findViewById(R.id.from)).getInputView().setText("bob,");
        chooseFolder(form, "Bills");
        shadowOf(form).clickMenuItem(R.id.toolbar_action_save_filter);
        settle();

        // A sender without a domain is refused with the invalid-address toast naming the entry;
        // nothing is stored and the form stays open for correction.
        assertEquals(app.getString(R.string.invalid_email, "bob"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverFilters().length());
        assertFalse(form.isFinishing());
    }
}
