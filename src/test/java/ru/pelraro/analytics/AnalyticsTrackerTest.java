package ru.pelraro.analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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

        List<AnalyticsTracker.Event> events = AnalyticsTracker.from(app).getEvents();
        AnalyticsTracker.Event last = events.get(events.size() - 1);
        assertEquals("MessageView_SmartReplyShown_View", last.getName());
        assertEquals("true", last.getParams().get("stage"));
    }

    @Test
    public void noEventForADetachedScreen() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        AnalyticEvent.MESSAGE_VIEW_SCROLL.sendEvent(new AnalyticsContext());

        for (AnalyticsTracker.Event event : AnalyticsTracker.from(app).getEvents()) {
            assertFalse(event.getName().startsWith("MessageViewScroll"));
        }
    }

    @Test
    public void appStartIsReportedOncePerEntryIntoForeground() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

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
