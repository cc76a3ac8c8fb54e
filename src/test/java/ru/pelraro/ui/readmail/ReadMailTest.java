/*
 * Opens mails of a local test server's account in the mailbox screen with Robolectric. It checks
 * what the mail view shows and which actions reach the server: read state, back, ads, move, delete
 * with undo, load errors and retry, protected folders, transfer cancel, fines and smart replies.
 * setUp starts the server, signs in, makes the profile current and turns threads off, and tearDown
 * stops the server. openFromList opens a mail by subject, running the given action after the list
 * is shown and before the tap. idle, findText and findWebView are the shared waiting and lookup
 * helpers. TestMailServer.runOfflineSync runs the app's sync before server state is asserted.
 */
package ru.pelraro.ui.readmail;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import mailserver.StoredMails;
import ru.pelraro.MailApplication;
import ru.pelraro.TestMailServer;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.setup.ConfigSetUp;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.writemail.WriteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.openFromList;
import static ru.pelraro.Screens.texts;

/**
 * Reading a mail of the mail server stand-in's account: a tap in the mailbox's list opens it in
 * the mailbox's mail view.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadMailTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        mailbox = TestMailServer.signIn(app, server, LOGIN, "alice-pass");
        ((MailApplication) app).getDataManager().setCurrentProfile(mailbox.getProfile());
        // The list shows mails one by one (threads off), so a tap opens the mail.
        ThreadPreferenceActivity.setThreadsEnabled(app, LOGIN, false);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Runs eight rounds of waiting up to 10 seconds for the Arbiter and then draining the main
     * looper, for chains of background and main-thread steps. Unlike the other files' helpers it
     * ignores awaitIdle's result, so a timeout does not fail here.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The mailbox's mail view.
     */
    private static View mailView(SlideStackActivity box) {
        return box.findViewById(R.id.mail_view_fragment_container);
    }

    @Test
    public void aTappedMailShowsItsHeaderAndBodyAndIsRead() throws Exception {
        // The mail starts unread on the server, so the later check shows the read flag was sent.
        assertTrue(StoredMails.isUnread(server, LOGIN, "a1"));

        SlideStackActivity read = openFromList("Lunch on Friday", () -> { });

        View screen = mailView(read);
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.contains("Lunch on Friday"));
        assertTrue(shown.toString(), shown.contains("Bob Brown"));
        WebView body = findWebView(screen);
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Shall we meet at noon?"));
        // The mail is marked read locally at once, while the server only reflects it after the
        // offline sync.
        assertFalse(((MailApplication) app).getDataManager().getMessage(LOGIN, "a1").isUnread());
        TestMailServer.runOfflineSync(app, LOGIN);
        assertFalse(StoredMails.isUnread(server, LOGIN, "a1"));
    }

    @Test
    public void backClosesTheMailAndShowsTheListAgain() throws Exception {
        SlideStackActivity box = openFromList("Lunch on Friday", () -> { });

        // Back is handled by the mailbox itself: it stays open, hides the mail view, and the list
        // frame shows the subject again.
        box.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(box.isFinishing());
        assertEquals(View.GONE, mailView(box).getVisibility());
        assertTrue(texts(box.findViewById(R.id.mail_fragment_frame)).contains("Lunch on Friday"));
    }

    /**
     * The mail view asks the ad server (its stand-in) for the mail's ads, and it has none: the
     * mail shows no empty ad block and no ad view.
     */
    @Test
    public void withoutAnAdTheMailShowsNoAdBlock() throws Exception {
        SlideStackActivity box = openFromList("Lunch on Friday", () -> { });

        // An ad request was made for the MESSAGE place even though nothing came back.
        assertTrue(StoredMails.adPlacesAsked(server).contains("MESSAGE"));
        String html = shadowOf(findWebView(mailView(box))).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Shall we meet at noon?"));
        assertEquals(View.GONE, mailView(box).findViewById(R.id.read_msg_ad_block).getVisibility());
        assertFalse(hasAdView(mailView(box)));
    }

    /**
     * Depth-first search of the view tree for a PublisherAdView, returning true on the first one
     * found.
     */
    private static boolean hasAdView(View view) {
        if (view instanceof com.google.android.gms.ads.doubleclick.PublisherAdView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasAdView(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The mail view's move: the folder dialog picks the folder; after the sync the server has the
     * mail there.
     */
    @Test
    public void aMailMovedFromItsMenuIsInThatFolderOnTheServer() throws Exception {
        SlideStackActivity read = openFromList("Quarterly report", () -> { });
        // The move starts from the mail view's toolbar, and idle lets the folder dialog appear.
        shadowOf(read).clickMenuItem(R.id.toolbar_mailview_action_move);
        idle();
        android.widget.ListView folders = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks every folder row whose texts contain "Bills"; the loop keeps going after a match.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (texts(folders.getAdapter().getView(i, null, folders)).contains("Bills")) {
                folders.performItemClick(folders.getAdapter().getView(i, null, folders), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        TestMailServer.runOfflineSync(app, LOGIN);

        // After the sync the subject must be listed under folder id 1 and no longer under folder
        // id 0.
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 1L).toString(), TestMailServer.subjectsIn(app, mailbox, 1L).contains("Quarterly report"));
        assertFalse(TestMailServer.subjectsIn(app, mailbox, 0L).contains("Quarterly report"));
    }

    /**
     * The mail view's delete closes it and offers the list's undo; undone, the mail stays in the
     * Inbox, also on the server after the sync.
     */
    @Test
    public void aMailDeletedFromItsMenuCanBeUndone() throws Exception {
        SlideStackActivity read = openFromList("Quarterly report", () -> { });
        shadowOf(read).clickMenuItem(R.id.toolbar_mailview_action_delete);
        idle();
        // Delete closes the mail view at once.
        assertEquals(View.GONE, mailView(read).getVisibility());

        // Undo is found by its text anywhere in the window's views.
        findText(read.getWindow().getDecorView(), read.getString(R.string.undo)).performClick();
        idle();
        // Undo is also recorded as the Message_Action_Undo analytics event.
        assertTrue(AnalyticsTracker.from(app).getEvents().stream().anyMatch(e -> e.getName().equals("Message_Action_Undo")));
        TestMailServer.runOfflineSync(app, LOGIN);
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 0L).contains("Quarterly report"));
    }

    @Test
    public void aMailDeletedOnTheServerShowsTheLoadError() throws Exception {
        // The list has the mail; the server deletes it before the tap.
        SlideStackActivity read = openFromList("Lunch on Friday", () -> StoredMails.delete(server, LOGIN, "a1"));

        List<String> shown = texts(mailView(read));
        assertTrue(shown.toString(), shown.contains(read.getString(R.string.unable_to_load_message)));
        // The mail the server no longer has goes from the app's store too.
        assertNull(((MailApplication) app).getDataManager().getMessage(LOGIN, "a1"));
    }

    @Test
    public void withoutAConnectionTheLoadErrorShowsAndRetryLoadsTheMail() throws Exception {
        // The list has the mail; then the server can no longer be reached.
        SlideStackActivity read = openFromList("Lunch on Friday", () -> System.setProperty("api_url", "http://127.0.0.1:9"));

        View screen = mailView(read);
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.contains(read.getString(R.string.unable_to_load_message)));
        // The mail stays, to be loaded once the connection is back.
        assertTrue(((MailApplication) app).getDataManager().getMessage(LOGIN, "a1") != null);

        // api_url is pointed back at the test server before the retry, so the retry button then
        // loads the body into the web view.
        System.setProperty("api_url", server.getUrl());
        screen.findViewById(R.id.retry).performClick();
        idle();
        String html = shadowOf(findWebView(screen)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Shall we meet at noon?"));
    }

    @Test
    public void aMailOfAProtectedFolderAsksForItsPassword() throws Exception {
        // The folder was opened with its password earlier in the session, so the list shows its mails.
        MailboxContext current = ((MailApplication) app).getDataManager().getCurrentProfile();
        // Folder 2 gets its password in the current session and is unlocked on the server, so the
        // list can show its mails.
        current.addFolderLogin(2L, "secret");
        StoredMails.unlock(server, LOGIN, 2L);
        // Then the session's folder logins end.
        SlideStackActivity read = openFromList(2L, "Your statement", current::clearFolderLogins);

        View screen = mailView(read);
        // Instead of the body, the mail view shows the protected-folder template text naming the
        // folder.
        assertTrue(texts(screen).toString(), texts(screen).contains(read.getString(R.string.message_in_protected_folder_template, "Private")));
        screen.findViewById(R.id.enter_password).performClick();
        idle();
        enterFolderPassword("wrong");
        // A wrong password ends in a toast, and the enter-password button must be pressed again to
        // get a new prompt.
        assertEquals(read.getString(R.string.folder_password_wrong), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.enter_password).performClick();
        idle();
        enterFolderPassword("secret");
        String html = shadowOf(findWebView(screen)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Statement for November."));
    }

    /**
     * Fills the latest dialog's password field and confirms, then idles. The caller must have
     * opened the prompt just before, since the latest dialog is taken to be it.
     */
    private void enterFolderPassword(String password) throws InterruptedException {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.folder_password)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aTransferOfTheMailShowsAndItsCancelReachesTheServer() throws Exception {
        // The cancel job goes through the stored profiles, which the login screen stores.
        MailContentProvider.<MailboxProfile, String>getDao(app, MailboxProfile.class).create(new MailboxProfile(LOGIN));
        // The transaction starts as pending on the server.
        assertEquals("pending", StoredMails.transactionState(server, LOGIN, "tx-4"));

        SlideStackActivity read = openFromList(1L, "Your electricity bill", () -> { });

        RecyclerView attachments = read.findViewById(R.id.attachments_gallery);
        // The gallery is measured and laid out at 400 by 200 so the RecyclerView creates its child
        // views; without layout there are no children to search.
        attachments.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        attachments.layout(0, 0, 400, 200);
        View transfer = null;
        // Keeps the last child whose texts include the money-transfer label.
        for (int i = 0; i < attachments.getChildCount(); i++) {
            if (texts(attachments.getChildAt(i)).contains(read.getString(R.string.attach_money_transfer))) {
                transfer = attachments.getChildAt(i);
            }
        }
        assertNotNull(texts(attachments).toString(), transfer);
        transfer.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls for up to 10 seconds, running idle rounds until the server reports the transaction
        // cancelled; the assert after the loop catches a timeout.
        long until = System.currentTimeMillis() + 10000;
        while (!"cancelled".equals(StoredMails.transactionState(server, LOGIN, "tx-4")) && System.currentTimeMillis() < until) {
            idle();
        }
        assertEquals("cancelled", StoredMails.transactionState(server, LOGIN, "tx-4"));
    }

    @Test
    public void aFineMailShowsItsPlateAndItsPayButton() throws Exception {
        // The start's configuration step, run again now that the server is up: it lists the plates.
        new ConfigSetUp() { }.setUp((MailApplication) app);
        // Waits up to 10 seconds for the configuration step's command callback factory, so the
        // configured data is in place before the mail opens.
        ConfigurationLocator.from(app).getCommandCallbackFactory().get(10, TimeUnit.SECONDS);
        SlideStackActivity read = openFromList(1L, "A traffic fine", () -> { });

        List<String> shown = texts(mailView(read));
        // The amount shows in the discount format with "250.00".
        assertTrue(shown.toString(), shown.contains(String.format(read.getString(R.string.fines_view_amount_with_discount), "250.00")));
        TextView pay = mailView(read).findViewById(R.id.payButton);
        assertEquals(read.getString(R.string.mail_view_plate_pay), pay.getText().toString());
    }

    @Test
    public void aFineMailPastItsDiscountDeadlineShowsTheFullAmount() throws Exception {
        // The seed data is edited and the server restarted with it. Message index 7 of the first
        // account gets a new discount deadline in its bill.
        JSONObject data = TestMailServer.seedData();
        data.getJSONArray("accounts").getJSONObject(0).getJSONArray("messages").getJSONObject(7)
                .getJSONObject("bill").put("dateDeadlineDiscount", "1500000000");
        TestMailServer.stop(server);
        server = TestMailServer.startConfigured(data, "{}");
        // Signs in again, against the new server.
        TestMailServer.signIn(app, server, LOGIN, "alice-pass");
        SlideStackActivity read = openFromList(1L, "A traffic fine", () -> { });

        TextView amount = mailView(read).findViewById(R.id.amount);
        // With the changed deadline, the amount shows in the plain format with "500.00".
        assertEquals(String.format(read.getString(R.string.fines_view_amount), "500.00"), amount.getText().toString());
    }

    @Test
    public void aTappedSmartReplyIsSentAndLandsInSent() throws Exception {
        SlideStackActivity read = openFromList("Lunch on Friday", () -> { });

        // The mail asks something: the server suggests yes or no.
        View yes = findText(mailView(read), "Yes");
        // findText only searches visible views, so the Yes suggestion must be shown on screen.
        assertNotNull(texts(mailView(read)).toString(), yes);
        yes.performClick();
        Intent reply = shadowOf(read).getNextStartedActivity();
        // The reply intent is resolved through the package manager, so it need not name its class,
        // and it must resolve to WriteActivity.
        assertEquals(WriteActivity.class.getName(), app.getPackageManager().resolveActivity(reply, 0).activityInfo.name);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, reply).setup().get();
        EditText subject = write.findViewById(R.id.subject);
        long until = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the compose screen to fill its subject; the body must then
        // start with the chosen answer.
        while (subject.getText().length() == 0 && System.currentTimeMillis() < until) {
            idle();
        }
        assertTrue(((EditText) write.findViewById(R.id.mailbox_create_new_body)).getText().toString().startsWith("Yes"));
        shadowOf(write).clickMenuItem(R.id.action_send);
        idle();
        // The send service is created and started by hand, since Robolectric only records service
        // starts and does not run them.
        Robolectric.buildService(SendMailService.class, new Intent(app, SendMailService.class)).create().startCommand(0, 1);

        until = System.currentTimeMillis() + 10000;
        // Polls folder id 500000 for up to 10 seconds, sleeping between checks, until the reply's
        // subject appears there.
        while (!TestMailServer.subjectsIn(app, mailbox, 500000L).contains(subject.getText().toString())
                && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertTrue(TestMailServer.subjectsIn(app, mailbox, 500000L).contains(subject.getText().toString()));
    }

    /**
     * The shown view with the text, laid out as the screen shows it.
     */
    private View findText(View view, String text) {
        // Hidden subtrees are skipped entirely. A RecyclerView is measured 400 wide and at most
        // 800 high, then laid out, so its item views exist before texts are compared.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 400, view.getMeasuredHeight());
        }
        // Compares the whole text exactly, and returns the first match in depth-first order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first WebView, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
