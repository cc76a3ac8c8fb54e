/*
 * Checks what the analytics tracker records while the Robolectric application runs. An event sent
 * with the app as context is recorded with its parameters. An event sent from a bare
 * AnalyticsContext is not recorded. Each entry into the foreground yields one start event. Each
 * test reads AnalyticsTracker.from(app).getEvents() and filters by name, because the app records
 * other events too.
 */
package ru.pelraro.analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.mailbox.AnalyticEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void eventOfTheRunningAppIsRecorded() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

        AnalyticEvent.MESSAGE_VIEW_STAGE_SMART_REPLY_SHOWN.sendEvent(app);

        // The start's background jobs record events of their own meanwhile.
        AnalyticsTracker.Event shown = null;
        for (AnalyticsTracker.Event event : AnalyticsTracker.from(app).getEvents()) {
            // Keeps the last event with this name; if none was recorded, shown stays null and the
            // next assertion throws.
            if (event.getName().equals("MessageView_SmartReplyShown_View")) {
                shown = event;
            }
        }
        assertEquals("true", shown.getParams().get("stage"));
    }

    @Test
    public void noEventForADetachedScreen() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        // The bare AnalyticsContext is not tied to the app, so no scroll event may appear in the
        // app's list.
        AnalyticEvent.MESSAGE_VIEW_SCROLL.sendEvent(new AnalyticsContext());

        for (AnalyticsTracker.Event event : AnalyticsTracker.from(app).getEvents()) {
            assertFalse(event.getName().startsWith("MessageViewScroll"));
        }
    }

    @Test
    public void appStartIsReportedOncePerEntryIntoForeground() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

        // The first activity starts and then stops, leaving the foreground. The second starts and
        // enters it again. The third starts while the second is still started, so it is no new
        // entry: the expected count is 2.
        Robolectric.buildActivity(Activity.class).setup().stop();
        Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();

        int starts = 0;
        for (AnalyticsTracker.Event event : AnalyticsTracker.from(app).getEvents()) {
            if (event.getName().equals("App_Start_Event")) {
                starts++;
            }
        }
        assertEquals(2, starts);
    }
}
