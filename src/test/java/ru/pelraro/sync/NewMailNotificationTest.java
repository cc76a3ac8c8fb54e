/*
 * Drives new-mail notifications end to end under Robolectric against a test mail server. setUp
 * starts the server, signs alice in and stores her profile. Tests post mail over the server's HTTP
 * API through token, post and mailFrom, then call poll(), which finds the repeating alarm set by
 * the start, binds the job service and starts DirectIntentReceiver with the alarm's intent.
 * shownSubjects reads back each notification's text line. Most tests poll once and clear the
 * notifications first so that mail already on the server is not counted. They then cover the
 * sender line, the icon counter, mute, folder filters, several accounts, lost connection, a
 * refused token and a push.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.jobdispatcher.JobService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.a_2;
import ru.pelraro.MailApplication;
import ru.pelraro.Screens;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.fragments.settings.PushFilterSettingsActivity;
import ru.pelraro.fragments.settings.PushSettingsActivity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without a push service the start has new mail polled: the alarm it sets starts the poll job,
 * which shows a notification of each mail that came since the last poll; a push has the offline
 * sync load the new mail and notify it alike.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMailNotificationTest {

    /**
     * Used as the login, as the expected notification tag and as the AccountManager account name.
     */
    private static final String LOGIN = "alice@localhost";

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    /**
     * Kept to register the bound job service in run() and to walk started services in the push
     * test.
     */
    private final ShadowApplication shadowApp = shadowOf(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        // The configuration served with the seed data sets mute_available, which the mute tests'
        // menu items rely on.
        server = TestMailServer.startConfigured(TestMailServer.seedData(), "{\"mute_available\": true}");
        TestMailServer.signIn(app, server, LOGIN, "alice-pass");
        // The poll goes through the stored profiles, which the login screen stores and signIn does not.
        MailContentProvider.<MailboxProfile, String>getDao(app, MailboxProfile.class).create(new MailboxProfile(LOGIN));
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * The poll the start has scheduled, waited for as the start schedules it in the background.
     */
    private Intent scheduledPoll() throws InterruptedException {
        // Looks every 50 ms for up to 10 s, draining the main looper each round, because the start
        // schedules the alarm from background work. The poll alarm is the one whose saved intent
        // has extra_service_class naming PollLocalPushesService.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                if (PollLocalPushesService.class.getName().equals(intent.getStringExtra("extra_service_class"))) {
                    // The poll must repeat every 900000 ms, which is 15 minutes.
                    assertEquals(900000L, alarm.interval);
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        // Reached only if no matching alarm appeared within the 10 s.
        throw new AssertionError("no poll scheduled");
    }

    /**
     * The alarm goes off: DirectIntentReceiver starts with its intent and binds the job service,
     * made here as the system would make it.
     */
    private void poll() throws Exception {
        run(scheduledPoll(), PollLocalPushesService.class);
    }

    private void run(Intent start, Class<? extends JobService> jobClass) throws Exception {
        // The job service is built first and its binder registered for the ACTION_EXECUTE intent
        // aimed at jobClass. When DirectIntentReceiver binds, Robolectric hands it this instance;
        // without the registration the bind would find no service.
        JobService jobService = Robolectric.buildService(jobClass).create().get();
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setClassName(app, jobClass.getName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(execute,
                new ComponentName(app, jobClass), jobService.onBind(execute));
        // DirectIntentReceiver is started once with the given intent, e.g. the alarm's for a poll
        // or the started service's for a push.
        Robolectric.buildService(DirectIntentReceiver.class, start).create().startCommand(0, 1);
        // Three rounds let the bound job load mail and post notifications. The last main-looper
        // drain shows what the final background command posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Bob sends Alice a mail through the server.
     */
    private void mailFromBob(String subject) throws Exception {
        mailFrom("bob", subject);
    }

    private void mailFrom(String name, String subject) throws Exception {
        // Only spaces in the subject are encoded, as "+", so subjects here are kept to plain
        // words. E.g. "Meeting moved" is sent as subject=Meeting+moved.
        post("/api/v1/messages/send", token(name), "to=" + LOGIN + "&subject=" + subject.replace(" ", "+") + "&body_plain=Hi");
    }

    private String token(String name) throws Exception {
        // Password grant: "bob" gives login bob%40localhost and password bob-pass. The token is
        // read from body.access_token in the JSON reply.
        return new JSONObject(post("/api/v1/auth/token", null, "grant_type=password&login=" + name + "%40localhost&password=" + name + "-pass"))
                .getJSONObject("body").getString("access_token");
    }

    private String post(String path, String token, String form) throws Exception {
        // Each request opens a fresh connection. An error status makes getInputStream throw, so a
        // refused request fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private List<String> shownSubjects() {
        List<String> subjects = new ArrayList<>();
        // Each notification's EXTRA_TEXT, where the tests expect the subject. A notification
        // without text would appear as "null".
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            subjects.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return subjects;
    }

    /**
     * A tap on the notification of another account's mail, while the mailbox shows Alice's Inbox,
     * shows that account's folder with the mail in the mailbox, which takes it as it is on top.
     */
    @Test
    public void aMailDeliveredWhileTheAppIsInTheBackgroundIsNotifiedAndItsTapOpensItsAccountsFolder() throws Exception {
        // The first poll takes in the mail already on the server. Clearing after it leaves only
        // mail sent later to be counted as new.
        poll();
        notifications.cancelAll();
        mailFromBob("Meeting moved");

        poll();

        assertEquals(List.of("Meeting moved"), shownSubjects());
        // The notification is tagged with the account's login, which is what tells alice's mail
        // from bob's further down.
        assertEquals(LOGIN, shadowOf(notifications).getActiveNotifications()[0].getTag());
        // A third poll with no new mail must not show the same mail again, so exactly one
        // notification remains.
        poll();
        assertEquals("a mail is notified once", 1, shownSubjects().size());

        // bob is signed in and stored as a profile so the poll covers his account too. alice is
        // set current, so the mailbox opens on her Inbox.
        TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        MailContentProvider.<MailboxProfile, String>getDao(app, MailboxProfile.class).create(new MailboxProfile("bob@localhost"));
        CommonDataManager.from(app).setCurrentProfile(new MailboxProfile(LOGIN));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ActivityController<SlideStackActivity> box = Robolectric.buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        TestMailServer.settle(app, 8);
        // This poll and clear absorb bob's existing mail, so only the mail alice sends next is
        // new.
        poll();
        notifications.cancelAll();
        post("/api/v1/messages/send", token("alice"), "to=bob%40localhost&subject=Budget+draft&body_plain=Hi");
        poll();

        assertEquals(List.of("Budget draft"), shownSubjects());
        assertEquals("bob@localhost", shadowOf(notifications).getActiveNotifications()[0].getTag());
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The tap's target must be singleTop, so the open mailbox receives it through onNewIntent
        // instead of being stacked again. box.newIntent delivers it that way.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().resolveActivity(tap, 0).activityInfo.launchMode);
        box.newIntent(tap);
        TestMailServer.settle(app, 8);
        // After the tap the current account is bob and his list has a row for the new mail.
        assertEquals("bob@localhost", CommonDataManager.from(app).getCurrentLogin());
        RecyclerView list = box.get().findViewById(R.id.recycler_view);
        assertNotNull(Screens.row(list, "Budget draft"));
    }

    @Test
    public void theNotificationShowsTheSenderUnlessHiddenAndTheCounterTheUnreadCount() throws Exception {
        // With the icon counter on, the poll also sets the count that a_2.count() is compared with
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_counter_on_app_icon", true).apply();
        // The unread count is the one of the account's folders, loaded when it becomes the current one.
        CommonDataManager.from(app).setCurrentProfile(new MailboxProfile(LOGIN));
        TestMailServer.settle(app, 5);
        poll();
        notifications.cancelAll();
        try {
            a_2.a(app, 0);
        } catch (ShortcutBadgeException noLauncherHere) {
            // The count is kept all the same.
        }
        // The unread count is read before bob's mail is sent, so exactly one more is expected
        // after the poll.
        int unread = CommonDataManager.from(app).getTotalUnreadCount();
        mailFromBob("Meeting moved");

        poll();

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The sender's display name and address are the title while sender privacy is off.
        assertEquals("Bob Brown <bob@localhost>", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("the count with the new mail", unread + 1, a_2.count());
        PushSettingsActivity settings = Robolectric.buildActivity(PushSettingsActivity.class,
                SettingsEntry.open("notifications")).setup().get();
        ((CheckBoxPreference) settings.findPreference("push_privacy_sender")).setChecked(true);
        // Read again after push_privacy_sender is checked: the notification already shown must now
        // carry the generic new-mail title while its text keeps the subject.
        shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_new_mail), String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Meeting moved", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /**
     * A sender muted from the mail view's menu (its From line) shows muted on its bubble and is not
     * notified while others are; unmuted, it is notified again.
     */
    @Test
    public void aSenderMutedFromTheMailViewIsNotNotifiedTillUnmuted() throws Exception {
        // Threads are turned off for alice so the list opens the single mail whose menu is used.
        ThreadPreferenceActivity.setThreadsEnabled(app, LOGIN, false);
        SlideStackActivity box = Screens.openFromList("Lunch on Friday", () -> { });
        // Mute acts on the opened mail's sender, then the mute icon must be shown in the mail
        // view.
        shadowOf(box).clickMenuItem(R.id.toolbar_mailview_action_mute);
        TestMailServer.settle(app, 4);
        assertTrue(box.findViewById(R.id.mute_icon).isShown());
        mailFromBob("Meeting moved");
        mailFrom("alice", "Note to self");

        poll();

        // Only alice's note to herself is notified; bob's mail is held back by the mute.
        assertEquals(List.of("Note to self"), shownSubjects());
        shadowOf(box).clickMenuItem(R.id.toolbar_mailview_action_unmute);
        TestMailServer.settle(app, 4);
        mailFromBob("Lunch moved");
        poll();
        // contains rather than equals, because the notifications are not cleared before this poll.
        assertTrue(shownSubjects().contains("Lunch moved"));
    }

    /**
     * The mail view's menu offers Mute for a sender not muted and Unmute for a muted one.
     */
    @Test
    public void theMailViewsMenuOffersUnmuteForAMutedSenderAndMuteOtherwise() throws Exception {
        ThreadPreferenceActivity.setThreadsEnabled(app, LOGIN, false);
        SlideStackActivity box = Screens.openFromList("Lunch on Friday", () -> { });
        // The toolbar's own menu is checked, so each item must appear or vanish after its action
        // and the settle.
        Menu menu = ((Toolbar) box.findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.toolbar_mailview_action_unmute));
        assertTrue(menu.performIdentifierAction(R.id.toolbar_mailview_action_mute, 0));
        TestMailServer.settle(app, 4);
        assertNull(menu.findItem(R.id.toolbar_mailview_action_mute));
        assertTrue(menu.performIdentifierAction(R.id.toolbar_mailview_action_unmute, 0));
        TestMailServer.settle(app, 4);
        assertNotNull(menu.findItem(R.id.toolbar_mailview_action_mute));
        assertNull(menu.findItem(R.id.toolbar_mailview_action_unmute));
    }

    /**
     * With the app icon's counter on, a poll that finds no new mail still sets the counter: a mail
     * read in the app is off it.
     */
    @Test
    public void aPollAfterAMailIsReadSetsTheCounterToTheUnreadCount() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_counter_on_app_icon", true).apply();
        ThreadPreferenceActivity.setThreadsEnabled(app, LOGIN, false);
        poll();
        // The count after the first poll is the baseline for the mail read next.
        int unread = a_2.count();
        Screens.openFromList("Lunch on Friday", () -> { });
        // The system's sync takes the read to the server.
        TestMailServer.runOfflineSync(app, LOGIN);

        poll();

        // One fewer than the baseline: the opened mail is read, synced to the server, and off the
        // count.
        assertEquals(unread - 1, a_2.count());
    }

    /**
     * The notification settings' filter screen: the folder group on notifies the chosen folders
     * only, off again all mail.
     */
    @Test
    public void choosingFoldersNotifiesExactlyTheChosenOnes() throws Exception {
        // The account's folders, loaded when it becomes the current one, each get their filter.
        CommonDataManager.from(app).setCurrentProfile(new MailboxProfile(LOGIN));
        TestMailServer.settle(app, 5);
        // The filter screen is built from the intent of the push_filtration_screen preference.
        // openNotifications also asserts that its summary is "All mail" before any choice.
        PushFilterSettingsActivity filters = Robolectric.buildActivity(PushFilterSettingsActivity.class,
                openNotifications("All mail").findPreference("push_filtration_screen").getIntent()).setup().get();
        String chosenOnly = app.getString(R.string.push_filters_on);
        // The first tap turns the folder group on, then Bills and Inbox are tapped.
        tap(filters, chosenOnly);
        tap(filters, "Bills");
        tap(filters, "Inbox");
        // The folders loaded again from the server (the drawer's Refresh) keep the choices.
        CommonDataManager.from(app).refreshAll();
        TestMailServer.settle(app, 5);
        // The summary must now be the "on" text, after the refresh as well.
        openNotifications(chosenOnly);
        // Bob's mails go to Bills.
        post("/api/v1/filters/add", token("alice"), "senders=%5B%22bob%40localhost%22%5D&folder=1");
        // This poll and clear absorb what the filter change and refresh brought in.
        poll();
        notifications.cancelAll();
        mailFromBob("Invoice");
        mailFrom("alice", "Note to self");

        poll();

        // Only the Bills mail is notified and the Inbox mail is not, so after the taps Inbox is
        // not among the chosen folders.
        assertEquals(List.of("Invoice"), shownSubjects());
        // Tapping the group again turns filtering off. The next poll then shows both Inbox mails,
        // including the one skipped before.
        tap(filters, chosenOnly);
        openNotifications("All mail");
        notifications.cancelAll();
        mailFrom("alice", "Lunch");
        poll();
        // The inbox is loaded again: its unread mails since are notified.
        assertTrue(shownSubjects().containsAll(List.of("Note to self", "Lunch")));
    }

    /**
     * Each account keeps its own chosen folders when another account's folders load, and the filter
     * screen lists the shown account's folders.
     */
    @Test
    public void eachAccountKeepsItsChosenFoldersWhenAnotherAccountsFoldersLoad() throws Exception {
        CommonDataManager.from(app).setCurrentProfile(new MailboxProfile(LOGIN));
        TestMailServer.settle(app, 5);
        PushFilterSettingsActivity filters = Robolectric.buildActivity(PushFilterSettingsActivity.class,
                openNotifications("All mail").findPreference("push_filtration_screen").getIntent()).setup().get();
        tap(filters, app.getString(R.string.push_filters_on));
        tap(filters, "Bills");
        // signInAsCurrent makes bob the current account, so his folders load while alice's choice
        // is stored, which is the case under test.
        TestMailServer.signInAsCurrent(app, server, "bob@localhost", "bob-pass");
        TestMailServer.settle(app, 5);
        post("/api/v1/filters/add", token("alice"), "senders=%5B%22bob%40localhost%22%5D&folder=1");
        // This poll and clear absorb both accounts' existing mail before the two new mails.
        poll();
        notifications.cancelAll();
        mailFromBob("Invoice");
        post("/api/v1/messages/send", token("alice"), "to=bob%40localhost&subject=Budget+draft&body_plain=Hi");

        poll();

        // Compared as sets, because the test does not fix the order of the two accounts'
        // notifications.
        assertEquals(Set.of("Invoice", "Budget draft"), Set.copyOf(shownSubjects()));
        CommonDataManager.from(app).setCurrentProfile(new MailboxProfile(LOGIN));
        filters = Robolectric.buildActivity(PushFilterSettingsActivity.class,
                openNotifications(app.getString(R.string.push_filters_on)).findPreference("push_filtration_screen").getIntent()).setup().get();
        // alice's Bills box is still checked after bob's folders loaded.
        assertTrue(((CheckBox) filterRow(filters, "Bills").findViewById(R.id.checkbox)).isChecked());
        // Inbox appears once, because the list holds only the shown account's folders.
        assertEquals("alice's folders alone", 1, Collections.frequency(filterTitles(filters), "Inbox"));
    }

    private PushSettingsActivity openNotifications(String filterSummary) throws InterruptedException {
        // Builds the notification settings and asserts the filter summary, which is where the
        // chosen-folders state shows to the user.
        PushSettingsActivity settings = Robolectric.buildActivity(PushSettingsActivity.class,
                SettingsEntry.open("notifications")).setup().get();
        TestMailServer.settle(app, 3);
        assertEquals(filterSummary, String.valueOf(settings.findPreference("push_filtration_screen").getSummary()));
        return settings;
    }

    private void tap(PushFilterSettingsActivity filters, String title) throws InterruptedException {
        filterRow(filters, title).performClick();
        TestMailServer.settle(app, 3);
    }

    private View filterRow(PushFilterSettingsActivity filters, String title) {
        // The filter ListView is the first child of the content view. getView with no convertView
        // builds a new row for the position.
        ListView list = (ListView) ((ViewGroup) filters.findViewById(android.R.id.content)).getChildAt(0);
        int position = filterTitles(filters).indexOf(title);
        // A title not in the list fails with "no filter <title>" instead of an index error.
        if (position < 0) {
            throw new AssertionError("no filter " + title);
        }
        return list.getAdapter().getView(position, null, list);
    }

    private List<String> filterTitles(PushFilterSettingsActivity filters) {
        ListView list = (ListView) ((ViewGroup) filters.findViewById(android.R.id.content)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        // Titles are read from each row's R.id.title in adapter order, so an index here is a
        // position for filterRow.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText()));
        }
        return titles;
    }

    @Test
    public void aMailThePollCouldNotLoadWithoutConnectionIsNotifiedOnTheNextPoll() throws Exception {
        poll();
        notifications.cancelAll();
        mailFromBob("Meeting moved");
        // The server can't be reached: nothing listens on port 1.
        System.setProperty("api_url", "http://localhost:1");

        // The failed poll shows nothing and must not mark the mail as seen: with the URL put back,
        // the next poll shows it.
        poll();
        assertTrue(shownSubjects().isEmpty());

        System.setProperty("api_url", server.getUrl());
        poll();
        assertEquals(List.of("Meeting moved"), shownSubjects());
    }

    @Test
    public void aRefusedTokenShowsNothingAndIsDropped() throws Exception {
        poll();
        notifications.cancelAll();
        mailFromBob("Meeting moved");
        Account account = new Account(LOGIN, "aol.mail.login.app");
        // The token type is built from two names. Storing "expired" under it makes the server
        // refuse the token on the next poll.
        String tokenType = TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access");
        AccountManager.get(app).setAuthToken(account, tokenType, "expired");

        poll();

        assertTrue(shownSubjects().isEmpty());
        // After the refusal no token is stored for the account, so the next use has to get a new
        // one.
        assertNull(AccountManager.get(app).peekAuthToken(account, tokenType));
    }

    @Test
    public void aPushOfNewMailHasItLoadedAndNotified() throws Exception {
        poll();
        notifications.cancelAll();
        mailFromBob("Meeting moved");
        Bundle push = new Bundle();
        push.putString("login", LOGIN);

        // The push carries only the login. The work it queues starts services, which are walked
        // until one is aimed at DirectIntentReceiver; if none is found, start is null and run
        // fails.
        app.getPushTransport().onMessageReceived(push);
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        Intent start = shadowApp.getNextStartedService();
        while (start != null && !DirectIntentReceiver.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowApp.getNextStartedService();
        }
        // run binds OfflineSyncTaskService for that intent, and the sync must load the mail and
        // notify it just as a poll does.
        run(start, OfflineSyncTaskService.class);

        assertEquals(List.of("Meeting moved"), shownSubjects());
    }
}
