/*
 * Runs three start steps on their own against the Robolectric application and checks one effect of
 * each. UdidSetup leaves an existing udid_pref alone. A Log for a class annotated with level W
 * drops debug lines and keeps warnings in the log snapshot. CrashHandlerSetUp's default handler
 * records App_Crash_Error and then passes the same throwable to the handler installed before it.
 */
package ru.pelraro.setup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.util.LogSnapshotProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartStepsTest {

    /**
     * This empty class exists only to carry the annotation. Log.getLog reads level W and tag
     * "StartStepsTest" from it, which gives the expected "W/StartStepsTest: " prefix.
     */
    @LogConfig(logLevel = Level.W, logTag = "StartStepsTest")
    private static class WarningsOnly {
    }

    @Test
    public void udidIsKeptOnceWritten() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the value is stored before UdidSetup reads the
        // preferences.
        preferences.edit().putString("udid_pref", "kept").commit();

        new UdidSetup().setUp(app);

        assertEquals("kept", preferences.getString("udid_pref", ""));
    }

    @Test
    public void logKeepsOnlyMessagesAtItsLevel() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        Log log = Log.getLog(WarningsOnly.class);

        log.d("debug line");
        log.w("warning line");

        // The snapshot's lines are joined by toString, so the checks are plain substring tests
        // over the whole log.
        String lines = Locator.from(app).locate(LogSnapshotProvider.class).getLines().toString();
        assertFalse(lines.contains("debug line"));
        assertTrue(lines.contains("W/StartStepsTest: warning line"));
    }

    @Test
    public void crashIsReportedThenHandedOn() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        final List<Throwable> handedOn = new ArrayList<>();
        // The default handler is process-wide, so the current one is saved and restored in finally
        // to keep it from reaching later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This recording handler is installed before CrashHandlerSetUp runs, so it is the one the
        // set-up finds and later hands on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handedOn.add(throwable);
            }
        });
        try {
            new CrashHandlerSetUp().setUp(app);
            IllegalStateException crash = new IllegalStateException("crash");

            // The installed handler is called directly, so no thread dies and the test keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // The start's background jobs record events of their own meanwhile.
            List<String> names = new ArrayList<>();
            for (AnalyticsTracker.Event event : AnalyticsTracker.from(app).getEvents()) {
                names.add(event.getName());
            }
            assertTrue(names.toString(), names.contains("App_Crash_Error"));
            // assertSame requires the very same throwable object to reach the earlier handler, not
            // a wrapper or a copy.
            assertSame(crash, handedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
