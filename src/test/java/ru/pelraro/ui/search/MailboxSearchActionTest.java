/*
 * Checks that the mailbox screen's toolbar search action starts SearchActivity. A test mail server
 * is started and alice is signed in, so the splash screen leads to the mailbox screen.
 */
package ru.pelraro.ui.search;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SlideStackActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailboxSearchActionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMailboxToolbarsSearchActionOpensTheSearchScreen() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            SlideStackActivity mailbox = Robolectric.buildActivity(SlideStackActivity.class, next).setup().get();
            // Background commands and queued main-thread work finish first, so the toolbar menu is
            // ready before its action is triggered.
            Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();

            Toolbar toolbar = mailbox.findViewById(R.id.toolbar);
            // performIdentifierAction runs the menu item's action as a tap would.
            toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);

            Intent search = shadowOf(mailbox).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        } finally {
            TestMailServer.stop(server);
        }
    }
}
