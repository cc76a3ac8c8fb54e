/*
 * Exercises the search screen against a test mail server, with alice signed in as the current
 * account and her folders loaded before each test. Tests open SearchActivity either with a
 * from-sender query already in its intent, or empty, then type into the toolbar's search field and
 * press the keyboard's search action. settle lets the app's commands and main-thread work finish
 * after each step. Results are read from the fragment adapter's items, the local mail database or
 * the server's stored mails.
 */
package ru.pelraro.ui.search;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import mailserver.StoredMails;
import ru.pelraro.Screens;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadFoldersCommand;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.CustomSearchToolbar;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching mails on the server stand-in, as the search screen runs it: opened for a sender (as
 * the mail view's "find mails from" opens it) and by typing a subject.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext mailbox = TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
        // Waits on the command's future for up to 10 seconds, so searches have folders to look in;
        // a timeout throws and fails setup.
        new LoadFoldersCommand(app, mailbox).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private void settle() throws InterruptedException {
        TestMailServer.settle(app, 4);
    }

    /**
     * Reads the subjects from the adapter's items in adapter order rather than from drawn rows,
     * keeping only MailMessage entries.
     */
    private static List<String> subjects(SearchActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SearchMailsFragment fragment = (SearchMailsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        List<String> subjects = new ArrayList<>();
        for (FolderEntity<?> item : fragment.getAdapter().getItems()) {
            if (item instanceof MailMessage) {
                subjects.add(((MailMessage) item).getSubject());
            }
        }
        return subjects;
    }

    @Test
    public void findsTheMailsOfASender() throws Exception {
        // The cast selects putExtra's Parcelable overload; the search type travels as the enum's
        // name string.
        Intent intent = new Intent(app, SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom("bob@localhost"))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();

        List<String> found = subjects(activity);
        // The found list is the failure message, so a mismatch shows what came back; bob's lunch
        // mail must be in it and the report must not.
        assertTrue(found.toString(), found.contains("Lunch on Friday"));
        assertTrue(found.toString(), !found.contains("Quarterly report"));
    }

    @Test
    public void findsAMailByItsSubjectTyped() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class)).setup().get();
        settle();
        AutoCompleteTextView input = ((CustomSearchToolbar) activity.findViewById(R.id.toolbar)).getSearchView();
        // onEditorAction with IME_ACTION_SEARCH runs the same handler as the keyboard's search
        // key.
        input.setText("Quarterly");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        // Exactly one match, compared through the list's string form.
        assertEquals("[Quarterly report]", subjects(activity).toString());
    }

    @Test
    public void anEmptyQuerySearchesNothing() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class)).setup().get();
        settle();
        AutoCompleteTextView input = ((CustomSearchToolbar) activity.findViewById(R.id.toolbar)).getSearchView();
        // A query of spaces only must leave the result list empty.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        assertTrue(subjects(activity).toString(), subjects(activity).isEmpty());
    }

    /**
     * The search screen's mass-operations bar: all found selected and deleted, they go to the
     * trash; the undo snackbar's action brings them back to the inbox.
     */
    @Test
    public void deletesTheFoundMailsWithAnUndo() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom("bob@localhost"))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();

        // Select all, then delete, with a settle after each so the selection and the move are done
        // before checking.
        activity.findViewById(R.id.mass_operation_select_all).performClick();
        settle();
        activity.findViewById(R.id.mass_operation_delete).performClick();
        settle();

        // The lunch mail and its reply are looked up in the local database, and both must now be
        // in folder 500002.
        assertEquals("[500002, 500002]", storedFolders("Lunch on Friday", "Re: Lunch on Friday").toString());

        // The undo action is searched by its text through the whole window's view tree; findByText
        // returns null when it is missing, and the click then throws.
        View undo = findByText(activity.getWindow().getDecorView(), activity.getString(R.string.undo));
        undo.performClick();
        settle();

        // After undo, both mails are back in folder 0.
        assertEquals("[0, 0]", storedFolders("Lunch on Friday", "Re: Lunch on Friday").toString());
    }

    /**
     * Searching from the mailbox's search action, a found mail long-pressed shows the bar with its
     * actions on the selection; its Mark read marks the mail read, also on the server after the sync.
     */
    @Test
    public void aSelectedFoundMailIsMarkedReadFromTheBar() throws Exception {
        // Takes the real route: splash, the mailbox screen, its toolbar search action, then
        // SearchActivity from the intent the mailbox started.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        SlideStackActivity mailbox = Robolectric.buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        settle();
        ((Toolbar) mailbox.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(mailbox).getNextStartedActivity()).setup().get();
        settle();
        AutoCompleteTextView input = ((CustomSearchToolbar) activity.findViewById(R.id.toolbar)).getSearchView();
        input.setText("Lunch");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        // A long press on the reply's row starts selection and shows the mass-operations bar.
        Screens.row((RecyclerView) activity.findViewById(R.id.recycler_view), "Re: Lunch on Friday").performLongClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_mass_operations_toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mass_operation_delete).getVisibility());
        activity.findViewById(R.id.mass_operation_mark_read).performClick();
        settle();
        // Mark read changes the local copy, and the offline sync sends it to the server before the
        // server's flags are checked: a2 is read, a1 is still unread.
        TestMailServer.runOfflineSync(app, LOGIN);
        assertFalse(StoredMails.isUnread(server, LOGIN, "a2"));
        assertTrue(StoredMails.isUnread(server, LOGIN, "a1"));
    }

    /**
     * The folders of the stored mails of the subjects, in their order.
     */
    private List<Long> storedFolders(String... subjects) throws Exception {
        // For each subject in turn, every local mail with exactly that subject adds its folder id.
        // The list is longer than the subjects when a subject matches several mails, and shorter
        // when one matches none.
        List<Long> folders = new ArrayList<>();
        for (String subject : subjects) {
            for (MailMessage mail : MailContentProvider.<MailMessage, Integer>getDao(app, MailMessage.class)
                    .queryForEq("subject", subject)) {
                folders.add(mail.getFolderId());
            }
        }
        return folders;
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the given
     * one; returns null when none does.
     */
    private static View findByText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
