/*
 * Starts a test mail server that serves a given segment configuration. It then checks three
 * things: the configuration's string overrides reach app.getString, they reach the login screen's
 * views, and a field of the wrong type is reported and skipped without losing the rest. No test
 * calls the configuration step directly. updateFrom only starts the server and then drains the
 * main looper and the Arbiter, so the fetch and apply run in work the app itself queues. tearDown
 * stops the server that each test started.
 */
package ru.pelraro.setup;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.TestMailServer;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.auth.MailRuLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.texts;

/**
 * The configuration step loads the configuration from the config server (the stand-in's
 * config/omicron and config/rb) and puts its texts in place of the app's strings, on the app's
 * screens too.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateFromServerTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailServer server;

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Starts the stand-in with the given segment configuration and runs the configuration step
     * again, as a start does, until the server's answer is applied.
     */
    private void updateFrom(String omicron) throws Exception {
        // seedData() supplies the mailboxes and omicron supplies the configuration JSON the server
        // returns.
        server = TestMailServer.startConfigured(TestMailServer.seedData(), omicron);
        // Three rounds, because applying the answer can post more main-thread or background work.
        // Each round fails the test if the Arbiter is not idle within 10 s.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void serverTextReplacesTheAppsString() throws Exception {
        updateFrom("{\"string_resources\": [{\"key\": \"app_name\", \"value\": \"Server mail\"}]}");

        // The application's own getString returns the server's value, so anything reading the
        // application's resources sees the override.
        assertEquals("Server mail", app.getString(aol.mail.login.app.R.string.app_name));
    }

    @Test
    public void serverTextShowsOnTheLoginScreen() throws Exception {
        updateFrom("{\"string_resources\": [{\"key\": \"new_mailbox\", \"value\": \"Open a mailbox\"}]}");

        // The login screen is built from the intent the splash screen started, following the same
        // path as a real start.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        MailRuLoginActivity login = Robolectric.buildActivity(MailRuLoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        // texts() collects the texts under the login fragment container, so the override must
        // reach views inflated from the app's layouts.
        assertTrue(texts(login.findViewById(aol.mail.login.app.R.id.login_fragment_container)).contains("Open a mailbox"));
    }

    @Test
    public void badServerFieldIsReportedAndSkipped() throws Exception {
        // pin_enabled is given the string "no" where a boolean is expected. The string_resources
        // field in the same JSON must still be applied.
        updateFrom("{\"pin_enabled\": \"no\", \"string_resources\": [{\"key\": \"app_name\", \"value\": \"Server mail\"}]}");

        List<AnalyticsTracker.Event> events = AnalyticsTracker.from(app).getEvents();
        boolean reported = false;
        for (AnalyticsTracker.Event event : events) {
            // |= keeps reported true once any ConfigParsingError_Event names pin_enabled in
            // field_full_name.
            reported |= event.getName().equals("ConfigParsingError_Event")
                    && "pin_enabled".equals(event.getParams().get("field_full_name"));
        }
        assertTrue(reported);
        // The bad value is skipped, so isPinEnabled() stays true while app_name is still
        // overridden.
        assertTrue(ConfigurationLocator.from(app).getConfiguration().isPinEnabled());
        assertEquals("Server mail", app.getString(aol.mail.login.app.R.string.app_name));
    }
}
