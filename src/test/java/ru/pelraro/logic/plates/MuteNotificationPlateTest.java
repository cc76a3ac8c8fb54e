/*
 * Each test adds newsletter n1 to folder 0 of the seed data, then starts the server with that data
 * and a JSON configuration. It signs in, turns threads off for the account, opens a mail from the
 * list, taps mute in the mail view's toolbar and checks whether the promo view is shown. The same
 * mute flow is run under a full configuration and a configuration without the promo, and with a
 * mail that is not a newsletter.
 */
package ru.pelraro.logic.plates;

import android.app.Application;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.TestMailServer;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.openFromList;

/**
 * The mute notification plate: with the configuration's plate and promo on, muting the sender of
 * a newsletter from the mail view's menu shows the plate, as often as the configuration's limit
 * lets it.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteNotificationPlateTest {

    /**
     * Used to sign in and to turn threads off for the account.
     */
    private static final String LOGIN = "alice@localhost";
    /**
     * Turns on mute, the mute plate and the notification promo, and allows one impression per
     * seven-day period. The second open in the first test relies on that limit of 1.
     */
    private static final String PLATE_ON = "{\"mute_available\": true, \"mute_notification_plate_enabled\": true,"
            + " \"notification_promo_enabled\": true, \"mute_notification_plate\": {\"max_impressions\": 1, \"period_in_days\": 7}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Starts the server with the configuration and a newsletter in the Inbox and signs in.
     */
    private void start(String configuration) throws Exception {
        // n1 is appended to the first account's messages with the NEWS_LETTER category, alongside
        // the seeded mails.
        JSONObject data = TestMailServer.seedData();
        data.getJSONArray("accounts").getJSONObject(0).getJSONArray("messages").put(new JSONObject(
                "{\"id\": \"n1\", \"folder\": 0, \"from\": \"News <news@example.org>\", \"to\": \"alice@localhost\","
                        + " \"subject\": \"Weekly news\", \"body\": \"<p>News</p>\", \"category\": \"NEWS_LETTER\"}"));
        server = TestMailServer.startConfigured(data, configuration);
        MailboxContext mailbox = TestMailServer.signIn(app, server, LOGIN, "alice-pass");
        ((MailApplication) app).getDataManager().setCurrentProfile(mailbox.getProfile());
        ThreadPreferenceActivity.setThreadsEnabled(app, LOGIN, false);
    }

    /**
     * Both conditions are needed: the view may be absent, and isShown is false unless the view and
     * all its ancestors are visible.
     */
    private static boolean plateShown(SlideStackActivity box) {
        View plate = box.findViewById(R.id.notification_promo_view);
        return plate != null && plate.isShown();
    }

    /**
     * Opens the mail with the given subject from the list, taps mute, then lets four rounds of
     * pending work settle before returning the activity.
     */
    private SlideStackActivity openAndMute(String subject) throws Exception {
        SlideStackActivity box = openFromList(subject, () -> { });
        // Checking before the tap ensures that any plate seen afterwards comes from muting and not
        // from opening the mail.
        assertFalse(plateShown(box));
        shadowOf(box).clickMenuItem(R.id.toolbar_mailview_action_mute);
        TestMailServer.settle(app, 4);
        return box;
    }

    @Test
    public void mutingANewslettersSenderShowsThePlateOncePerPeriod() throws Exception {
        start(PLATE_ON);

        assertTrue(plateShown(openAndMute("Weekly news")));
        // The one impression of the period is used up.
        assertFalse(plateShown(openAndMute("Weekly news")));
    }

    @Test
    public void aMailThatIsNoNewsletterShowsNoPlate() throws Exception {
        start(PLATE_ON);

        // A mail from the seed data without the newsletter category.
        assertFalse(plateShown(openAndMute("Quarterly report")));
    }

    @Test
    public void withThePromoOffNoPlateShows() throws Exception {
        // The promo flag and the plate limits are left out; only mute and the plate are switched
        // on.
        start("{\"mute_available\": true, \"mute_notification_plate_enabled\": true}");

        assertFalse(plateShown(openAndMute("Weekly news")));
    }
}
