package ru.pelraro.ui.fragments.mailbox;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import mailserver.StoredMails;
import ru.pelraro.MailApplication;
import ru.pelraro.Screens;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.adapter.CompositeAdapter;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.texts;

/**
 * The mailbox's list and drawer with the mail server stand-in's account.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        mailbox = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
        ((MailApplication) app).getDataManager().setCurrentProfile(mailbox.getProfile());
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private void idle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void clickFolder(ListView drawer, String name) throws InterruptedException {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof ru.pelraro.logic.content.Folder
                    && name.equals(((ru.pelraro.logic.content.Folder) item).getName())) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        idle();
    }

    @Test
    public void theInboxShowsTheServersMailsAndTheDrawerTheCloud() throws Exception {
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();

        RecyclerView list = host.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        List<String> mails = texts(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(mails.toString(), mails.contains("Quarterly report"));

        ListView drawer = (ListView) ((ViewGroup) host.findViewById(R.id.folders_fragment_frame)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.addAll(texts(drawer.getAdapter().getView(i, null, drawer)));
        }
        // The Inbox with its two unread mails, Spam with its button that empties it, the cloud row.
        assertTrue(rows.toString(), rows.containsAll(List.of("Inbox", "2", "Spam", "Empty", "1.0 MB free of 1.0 MB")));

        // Picking Spam in the drawer shows its mail; a folder without mails shows the empty view.
        clickFolder(drawer, "Spam");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, host.findViewById(R.id.empty_view).getVisibility());
        clickFolder(drawer, "Trash");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * With the account's meta-thread option on, the Inbox (threads on) shows a row for each meta
     * folder with mail, by its newest mail; a tap opens the folder in the open mailbox (its launch
     * mode hands the intent to it) with the up arrow, which goes back to the Inbox; then back shows
     * the Inbox and one more leaves the app.
     */
    @Test
    public void withMetaThreadsOnATappedMetaFolderRowOpensItsFolder() throws Exception {
        StoredMails.setMetaThreads(server, "alice@localhost", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ActivityController<SlideStackActivity> box = Robolectric.buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        SlideStackActivity host = box.get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        layout(list);
        // The lunch thread, Social (one new mail), the report, Discounts; Mailings has no mail.
        assertEquals(4, list.getAdapter().getItemCount());
        View social = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(texts(social).toString(), texts(social).containsAll(List.of("Social", "1")));
        assertEquals(View.VISIBLE, social.findViewById(R.id.unread_marker).getVisibility());
        assertTrue(texts(list.findViewHolderForAdapterPosition(3).itemView).contains("Discounts"));
        assertFalse(texts(list).contains("Mailings"));

        for (int visit = 0; visit < 2; visit++) {
            Screens.row(list, "Social").performClick();
            idle();
            // The mailbox is on top: a single-top screen takes the intent itself, as the system hands it.
            Intent open = shadowOf(app).getNextStartedActivity();
            ActivityInfo target = app.getPackageManager().resolveActivity(open, 0).activityInfo;
            assertEquals(SlideStackActivity.class.getName(), target.name);
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.launchMode);
            box.newIntent(open);
            idle();
            layout(list);
            assertTrue(texts(list).containsAll(List.of("Dan likes your photo", "Eve sent you a message")));
            Toolbar toolbar = host.findViewById(R.id.toolbar);
            assertEquals(R.drawable.ic_action_up_normal, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
            if (visit == 0) {
                shadowOf(host).clickMenuItem(android.R.id.home);
            } else {
                host.onBackPressed();
            }
            idle();
            assertEquals(0L, ((MailApplication) app).getDataManager().getCurrentFolderId());
            assertEquals(R.drawable.ic_action_drawer, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
            layout(list);
            assertTrue(texts(list).containsAll(List.of("Re: Lunch on Friday", "Social", "Discounts")));
        }
        assertFalse(host.isFinishing());
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    /**
     * In the Inbox the toolbar shows the drawer's icon, whose tap opens the drawer.
     */
    @Test
    public void theToolbarsDrawerIconOpensTheDrawer() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        Toolbar toolbar = host.findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_action_drawer, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        assertFalse(host.isDrawerOpen());

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView
                    && ((ImageView) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon()) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides in over the next frames.
        View screen = host.getWindow().getDecorView();
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        idle();
        assertTrue(host.isDrawerOpen());
    }

    /**
     * Turning the device recreates the mailbox reached from the start: it keeps the folder shown,
     * its mails and the drawer's accounts.
     */
    @Test
    public void aTurnKeepsTheFolderAndTheDrawersAccounts() throws Exception {
        // The account's profile, as the app's sign-in keeps it.
        MailContentProvider.getDao(app, MailboxProfile.class).createOrUpdate(mailbox.getProfile());
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ActivityController<SlideStackActivity> box = Robolectric.buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        clickFolder((ListView) ((ViewGroup) box.get().findViewById(R.id.folders_fragment_frame)).getChildAt(0), "Spam");

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        box.configurationChange(landscape);
        idle();
        SlideStackActivity host = box.get();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        layout(list);
        assertEquals("Spam", String.valueOf(host.getTitle()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).toString(), texts(list).contains("You have won"));
        RecyclerView accounts = host.findViewById(R.id.accounts_recycler);
        layout(accounts);
        assertTrue(texts(accounts).toString(), texts(accounts).contains("alice@localhost"));
    }

    /**
     * A meta-thread row's read marks its folder's mails read, its delete moves them to the Trash,
     * on the server after the sync.
     */
    @Test
    public void aMetaThreadRowsReadAndDeleteReachTheServer() throws Exception {
        StoredMails.setMetaThreads(server, "alice@localhost", true);
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);

        swipeForAction(list, "Social", R.drawable.ic_action_read_contrast).performClick();
        idle();
        swipeForAction(list, "Discounts", R.drawable.ic_action_delete_contrast).performClick();
        idle();
        layout(list);
        assertFalse(texts(list).contains("Discounts"));
        TestMailServer.runOfflineSync(app, "alice@localhost");
        assertFalse(StoredMails.isUnread(server, "alice@localhost", "s1"));
        assertEquals(List.of("Winter sale"), TestMailServer.subjectsIn(app, mailbox, 500002L));
    }

    @Test
    public void allUnreadInTheDrawerShowsTheUnreadMailsOfAllFolders() throws Exception {
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();

        ListView drawer = (ListView) ((ViewGroup) host.findViewById(R.id.folders_fragment_frame)).getChildAt(0);
        clickFolder(drawer, "All unread");
        RecyclerView list = host.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        // The Inbox's two lunch mails, Spam's mail and Social's new mail, each a row; no read mail.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Lunch on Friday", "Re: Lunch on Friday", "You have won",
                "Dan likes your photo")));
    }

    @Test
    public void aMailOfAnUnknownCategoryIsListedWithTheOthers() throws Exception {
        StoredMails.setCategory(server, "alice@localhost", "a3", "Receipts");
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(list).toString(), texts(list).contains("Quarterly report"));
    }

    @Test
    public void withoutAConnectionTheStoredListStays() throws Exception {
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        Robolectric.buildActivity(SlideStackActivity.class).setup();
        idle();

        // Started again with no network: the server is not asked, the Inbox's stored mails show.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, host.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void withThreadsOnAThreadIsOneRow() throws Exception {
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();

        RecyclerView list = host.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        // Thread t1 holds the Inbox's two lunch mails: one row, with its newest mail's subject and
        // the number of its mails.
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> rows = texts(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("Re: Lunch on Friday", "2", "Quarterly report")));

        // Tapping the thread lists its two mails; back goes back to the folder.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Lunch on Friday", "Re: Lunch on Friday")));
        assertTrue(((MailsFragment) host.getSupportFragmentManager().findFragmentByTag("navigation_drawer_mails")).handleBackPressed());
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Quarterly report"));
    }

    /**
     * Rows show their mail's sender; a thread row (threads are on by default) the date of its
     * newest mail and the flag of its flagged mail.
     */
    @Test
    public void rowsShowTheSenderAndThreadRowsTheDateAndFlag() throws Exception {
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        layout(list);

        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = texts(row);
            if (texts.contains("Re: Lunch on Friday")) {
                assertTrue(texts.toString(), texts.containsAll(List.of("Bob Brown", "Dec 15, 2025")));
                assertEquals(View.GONE, row.findViewById(R.id.flag).getVisibility());
            } else {
                assertTrue(texts.toString(), texts.containsAll(List.of("Carol White", "Quarterly report", "Dec 14, 2025")));
                assertEquals(View.VISIBLE, row.findViewById(R.id.flag).getVisibility());
            }
        }
    }

    /**
     * The drawer's Refresh asks the server for the folders' counters; switching to bob in the
     * drawer's accounts names him in the header and shows his cloud, not alice's.
     */
    @Test
    public void theDrawerFollowsTheAccountAndRefreshAsksTheServer() throws Exception {
        MailboxContext bob = TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        MailContentProvider.getDao(app, MailboxProfile.class).createOrUpdate(bob.getProfile());
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        ListView drawer = (ListView) ((ViewGroup) host.findViewById(R.id.folders_fragment_frame)).getChildAt(0);

        StoredMails.delete(server, "alice@localhost", "a1");
        clickRefresh(drawer);
        // The Inbox's unread counter: one unread mail left on the server.
        assertTrue(drawerTexts(drawer).toString(), drawerTexts(drawer).contains("Inbox"));
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            List<String> row = texts(drawer.getAdapter().getView(i, null, drawer));
            if (row.contains("Inbox")) {
                assertEquals(List.of("Inbox", "1"), row);
            }
        }

        RecyclerView accounts = host.findViewById(R.id.accounts_recycler);
        layout(accounts);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (texts(accounts.getChildAt(i)).contains("bob@localhost")) {
                accounts.getChildAt(i).performClick();
            }
        }
        idle();
        assertEquals("bob@localhost", ((TextView) host.findViewById(R.id.current_account_login)).getText().toString());
        // Bob has no cloud space: the cloud row offers to open the cloud, without alice's numbers.
        assertTrue(drawerTexts(drawer).toString(), drawerTexts(drawer).contains("Open Cloud"));
        assertFalse(drawerTexts(drawer).contains("1.0 MB free of 1.0 MB"));
    }

    private List<String> drawerTexts(ListView drawer) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.addAll(texts(drawer.getAdapter().getView(i, null, drawer)));
        }
        return rows;
    }

    @Test
    public void emptyingSpamFromTheDrawerEmptiesItOnTheServer() throws Exception {
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        assertEquals(List.of("You have won"), TestMailServer.subjectsIn(app, mailbox, 950L));

        ListView drawer = (ListView) ((ViewGroup) host.findViewById(R.id.folders_fragment_frame)).getChildAt(0);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (texts(row).contains("Spam")) {
                row.findViewById(R.id.folder_clear).performClick();
            }
        }
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(List.of(), TestMailServer.subjectsIn(app, mailbox, 950L));
    }

    /**
     * A row's spam moves its mail to Spam, and after the sync also on the server.
     */
    @Test
    public void aRowsSpamReachesTheServer() throws Exception {
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);

        swipeForAction(list, "Quarterly report", R.drawable.ic_action_spam_contrast).performClick();
        idle();
        TestMailServer.runOfflineSync(app, "alice@localhost");
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 950L).contains("Quarterly report"));
    }

    /**
     * A new mail counted by the drawer's Refresh: going to Spam and back to the Inbox, the list
     * pages on from its stored mails (the server not asked for them) and shows the new mail.
     */
    @Test
    public void anotherFolderOpensAfterTheCountersChanged() throws Exception {
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        ListView drawer = (ListView) ((ViewGroup) host.findViewById(R.id.folders_fragment_frame)).getChildAt(0);

        StoredMails.deliver(server, "alice@localhost", "Bob Brown <bob@localhost>", "Tickets");
        clickRefresh(drawer);
        clickFolder(drawer, "Spam");
        layout(list);
        idle();
        clickFolder(drawer, "Inbox");
        layout(list);
        idle();
        layout(list);
        assertTrue(texts(list).toString(), texts(list).contains("Tickets"));
    }

    private void clickRefresh(ListView drawer) throws InterruptedException {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof CompositeAdapter.ActionItem && ((CompositeAdapter.ActionItem) item).title == R.string.drawer_refresh_folders) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        idle();
    }

    private void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
    }

    /**
     * Swipes the row of the subject to the left, as a finger does, and lets the row come back;
     * gives the row's quick action of the icon.
     */
    private View swipeForAction(RecyclerView list, String subject, int iconRes) throws InterruptedException {
        layout(list);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(subject)) {
                row = list.getChildAt(i);
            }
        }
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 380, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 380 - step * 36, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        idle();
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(subject)) {
                ViewGroup strip = list.getChildAt(i).findViewById(R.id.quick_actions);
                for (int j = 0; j < strip.getChildCount(); j++) {
                    if (shadowOf(((ImageView) strip.getChildAt(j)).getDrawable()).getCreatedFromResId() == iconRes) {
                        return strip.getChildAt(j);
                    }
                }
            }
        }
        throw new AssertionError("no quick action shown on " + subject);
    }

    /**
     * A swiped row offers its quick actions: read marks the mail read in the list and, after the
     * sync, on the server.
     */
    @Test
    public void aRowsQuickActionMarksItsMailReadOnTheServer() throws Exception {
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);

        swipeForAction(list, "Lunch on Friday", R.drawable.ic_action_read_contrast).performClick();
        idle();
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Lunch on Friday")) {
                assertEquals(View.INVISIBLE, list.getChildAt(i).findViewById(R.id.unread_marker).getVisibility());
                assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.quick_actions).getVisibility());
            }
        }
        TestMailServer.runOfflineSync(app, "alice@localhost");
        assertFalse(StoredMails.isUnread(server, "alice@localhost", "a1"));
    }

    /**
     * A new mail the sync brings reloads the list: no row, the new mail's included, keeps the
     * quick actions open on another row.
     */
    @Test
    public void aListReloadedWithANewMailShowsNoQuickActions() throws Exception {
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);

        swipeForAction(list, "Re: Lunch on Friday", R.drawable.ic_action_delete_contrast);
        StoredMails.deliver(server, "alice@localhost", "Bob Brown <bob@localhost>", "Tickets");
        TestMailServer.runOfflineSync(app, "alice@localhost");
        idle();
        layout(list);
        assertTrue(texts(list).toString(), texts(list).contains("Tickets"));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(texts(list.getChildAt(i)).toString(), View.GONE,
                    list.getChildAt(i).findViewById(R.id.quick_actions).getVisibility());
        }
    }

    /**
     * A row's delete takes the mail from the list with an undo snackbar; undone, the mail stays in
     * the Inbox, also on the server after the sync.
     */
    @Test
    public void aRowsDeleteCanBeUndone() throws Exception {
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);

        swipeForAction(list, "Quarterly report", R.drawable.ic_action_delete_contrast).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // The bar spans the bottom of the screen on its own background.
        View bar = (View) undo(host).getParent();
        View screen = host.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertEquals(800, at[1] + bar.getHeight());
        assertEquals(480, bar.getWidth());
        assertTrue(bar.getBackground() instanceof ColorDrawable);

        clickUndo(host);
        TestMailServer.runOfflineSync(app, "alice@localhost");
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 0L).contains("Quarterly report"));
    }

    /**
     * With threads on (the default), a thread row's spam and delete move all of its thread's
     * mails, also on the server after the sync.
     */
    @Test
    public void aThreadRowsSpamAndDeleteMoveItsMails() throws Exception {
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);

        swipeForAction(list, "Re: Lunch on Friday", R.drawable.ic_action_spam_contrast).performClick();
        idle();
        swipeForAction(list, "Quarterly report", R.drawable.ic_action_delete_contrast).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        TestMailServer.runOfflineSync(app, "alice@localhost");
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 950L).containsAll(List.of("Lunch on Friday", "Re: Lunch on Friday")));
        assertEquals(List.of("Quarterly report"), TestMailServer.subjectsIn(app, mailbox, 500002L));
    }

    /**
     * Two mails selected (a long press, then a tap) are offered the mass operations in the menu:
     * delete takes both to the trash with an undo, also on the server after the sync; back ends a
     * selection and the offer.
     */
    @Test
    public void selectedMailsAreDeletedFromTheMenu() throws Exception {
        ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        Menu menu = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu();

        Screens.row(list, "Lunch on Friday").performLongClick();
        Screens.row(list, "Re: Lunch on Friday").performClick();
        idle();
        assertTrue(menu.findItem(R.id.mass_operation_delete).isVisible());
        menu.performIdentifierAction(R.id.mass_operation_delete, 0);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(host.getWindow().getDecorView()).contains(host.getString(R.string.undo)));
        assertFalse(menu.findItem(R.id.mass_operation_delete).isVisible());
        TestMailServer.runOfflineSync(app, "alice@localhost");
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500002L).containsAll(List.of("Lunch on Friday", "Re: Lunch on Friday")));

        Screens.row(list, "Quarterly report").performLongClick();
        idle();
        assertTrue(menu.findItem(R.id.mass_operation_mark_read).isVisible());
        host.onBackPressed();
        idle();
        assertFalse(menu.findItem(R.id.mass_operation_mark_read).isVisible());
    }

    /**
     * With threads on (the default) and the meta threads, the menu's Delete on selected rows acts
     * as each row's delete: undone, two thread rows' mails stay in the Inbox; done, they and a meta
     * row's folder mails reach the trash, on the server after the sync.
     */
    @Test
    public void selectedThreadAndMetaRowsAreDeletedFromTheMenu() throws Exception {
        StoredMails.setMetaThreads(server, "alice@localhost", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        Menu menu = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu();

        Screens.row(list, "Re: Lunch on Friday").performLongClick();
        Screens.row(list, "Quarterly report").performClick();
        idle();
        menu.performIdentifierAction(R.id.mass_operation_delete, 0);
        idle();
        // The two meta rows are left.
        assertEquals(2, list.getAdapter().getItemCount());
        clickUndo(host);
        TestMailServer.runOfflineSync(app, "alice@localhost");
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 0L).containsAll(List.of("Lunch on Friday", "Re: Lunch on Friday", "Quarterly report")));

        Screens.row(list, "Re: Lunch on Friday").performLongClick();
        Screens.row(list, "Quarterly report").performClick();
        Screens.row(list, "Discounts").performClick();
        idle();
        menu.performIdentifierAction(R.id.mass_operation_delete, 0);
        idle();
        TestMailServer.runOfflineSync(app, "alice@localhost");
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500002L).containsAll(
                List.of("Lunch on Friday", "Re: Lunch on Friday", "Quarterly report", "Winter sale")));
    }

    private void clickUndo(SlideStackActivity host) throws InterruptedException {
        undo(host).performClick();
        idle();
    }

    private View undo(SlideStackActivity host) {
        for (View view : views(host.getWindow().getDecorView())) {
            if (view instanceof TextView && host.getString(R.string.undo).contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no undo shown");
    }

    private List<View> views(View view) {
        List<View> result = new ArrayList<>();
        result.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
