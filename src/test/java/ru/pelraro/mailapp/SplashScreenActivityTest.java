/*
 * Covers two exits from the splash screen. A restart after logout must lead to the login action
 * carrying the login, and a start with a signed-in account must lead to the mailbox. That mailbox
 * then shows the server's three inbox mails and opens one when it is tapped. A login activity with
 * a filter for the login action is registered before each test, so the started intent can resolve.
 * The mailbox part alternates between background and main-thread work for several rounds, and lays
 * the list out at a fixed size.
 */
package ru.pelraro.mailapp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A login screen that answers the login action, as the manifest will declare it.
     */
    @Before
    public void declareLoginScreen() throws Exception {
        // Registered only in the shadow package manager.
        ComponentName login = new ComponentName(app, "ru.pelraro.ui.auth.MailRuLoginActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(login);
        IntentFilter filter = new IntentFilter("ru.pelraro.auth.LOGIN");
        // Implicit activity intents resolve only to filters that include the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(login, filter);
    }

    @Test
    public void afterTheLastLogoutTheLoginScreenOpensWithThatLogin() {
        // start records the restart intent, which then becomes the launch intent of the splash
        // screen built below.
        SplashScreenActivity.start(app, "user@localhost");
        Intent restart = shadowOf(app).getNextStartedActivity();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("ru.pelraro.auth.LOGIN", next.getAction());
        assertEquals("user@localhost", next.getStringExtra("add_account_login"));
        // The splash hands over to the next screen and closes itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withTheServersAccountTheMailboxOpensWithItsMails() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            // The account is stored before the splash is created, so the splash takes the mailbox
            // path.
            TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
            ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(SlideStackActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());

            SlideStackActivity mailbox = Robolectric.buildActivity(SlideStackActivity.class, next).setup().get();
            // Loading the list can pass between background work and the main looper several times.
            // awaitIdle's result is not asserted here.
            for (int i = 0; i < 6; i++) {
                Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
            RecyclerView list = mailbox.findViewById(R.id.recycler_view);
            // A RecyclerView creates no view holders until it is measured and laid out, and the
            // click below needs the holder at position 0.
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 400, 800);
            // The three mails of the account's inbox on the server.
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals("Inbox", mailbox.getTitle().toString());

            // A tapped mail opens over the list.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            for (int i = 0; i < 6; i++) {
                Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, mailbox.findViewById(R.id.mail_view_fragment_container).getVisibility());
            // Besides the container being visible, the activity must hold an active mail view
            // fragment.
            assertTrue(mailbox.getActiveMailViewFragment() != null);
        } finally {
            TestMailServer.stop(server);
        }
    }
}
