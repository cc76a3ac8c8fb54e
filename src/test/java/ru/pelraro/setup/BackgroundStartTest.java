/*
 * Checks what the application start leaves behind once its background work has drained. That
 * covers a daily shrink alarm, one storage report event, the app-start statistic with its retry
 * counter in default preferences, and a pending transfer cancel carried to the server. Every test
 * first calls settle(), so the start's own commands finish before the test acts. Events are
 * compared as the string form of their parameter maps, collected in recorded order by events().
 */
package ru.pelraro.setup;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.TestMailServer;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyInternalState;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.shrink.service.ShrinkAlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start schedules the background work: the daily database shrink, the storage report, the
 * cancels of transfers still to send, and the app-start statistic, which is sent again each time the network comes back, three times at most.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStartTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

    /**
     * Keeps only the events with the given name, in the tracker's order, each as its params'
     * toString(), e.g. "{action=send, reason=initial}". Later assertions index into this order.
     */
    private List<String> events(String name) {
        List<String> found = new ArrayList<>();
        for (AnalyticsTracker.Event event : AnalyticsTracker.from(app).getEvents()) {
            if (event.getName().equals(name)) {
                found.add(event.getParams().toString());
            }
        }
        return found;
    }

    private void settle() throws InterruptedException {
        // Three rounds, because draining the main looper can queue further background commands.
        // The awaitIdle result is ignored here, so a round that times out simply continues.
        for (int i = 0; i < 3; i++) {
            Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startSchedulesShrinkAndStorageReport() throws Exception {
        settle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm shrink = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (ShrinkAlarmReceiver.ACTION_SHRINK.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                shrink = alarm;
            }
        }
        assertEquals(AlarmManager.INTERVAL_DAY, shrink.interval);

        // The storage report may be recorded after settle() returns, so it is waited for in 50 ms
        // steps for up to 10 s. Exactly one event must exist afterwards.
        long deadline = System.currentTimeMillis() + 10000;
        while (events("Storage_Usage").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(1, events("Storage_Usage").size());
    }

    @Test
    public void failedStartStatIsRetriedWhenTheNetworkReturnsThreeTimesAtMost() throws Exception {
        settle();
        // After the start alone the retry counter is already 1, because the initial send counts.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("send_app_start_start_retries", 0));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network info. The connected one read just above is put back after
        // every drop.
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Each cycle goes offline and then online again, broadcasting CONNECTIVITY_ACTION both
        // times. Traced: the counter is 1 after the start; the first return sends a retry (counter
        // 2); the second sends a retry (counter 3); the third hits the limit and records the
        // retry_limit error. That gives one initial send, two retries, a final error and a counter
        // of 3.
        for (int i = 0; i < 3; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(offline);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Only the main looper is drained after the drop, so the offline broadcast is handled
            // before the network comes back.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(connectivity).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle();
        }

        List<String> stats = events("AppStartStat_Action");
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("send_app_start_start_retries", 0));
        assertEquals("{action=send, reason=initial}", stats.get(0));
        // count() checks the number of retries, not their positions, because the start may record
        // other events in between.
        assertEquals(2, count(stats, "{action=send, reason=retry}"));
        assertEquals("{action=error, reason=retry_limit}", stats.get(stats.size() - 1));
    }

    @Test
    public void startStatSentToTheServerIsNotSentAgain() throws Exception {
        settle();
        // With a server running, the first setUp's send succeeds and sets send_app_start_stat. The
        // settle() between the two runs lets that send finish before the second run checks the
        // flag, so the last two events are success and then skipped.
        MailServer server = TestMailServer.start();
        try {
            new AppStartInitializer().setUp(app);
            settle();
            new AppStartInitializer().setUp(app);
        } finally {
            TestMailServer.stop(server);
        }

        List<String> stats = events("AppStartStat_Action");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("send_app_start_stat", false));
        assertEquals("{action=success}", stats.get(stats.size() - 2));
        assertEquals("{action=skipped}", stats.get(stats.size() - 1));
    }

    @Test
    public void syncStepSendsTheCancelOfATransferLeftFromBefore() throws Exception {
        settle();
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
            // The job goes through the stored profiles, which the login screen stores and signIn does not.
            MailContentProvider.<MailboxProfile, String>getDao(app, MailboxProfile.class).create(new MailboxProfile("alice@localhost"));
            // A transfer "tx-4" in state "pending" for alice. Its internal state is then set to
            // TO_CANCEL through the command, waited on for up to 5 s, so it is stored before the
            // sync set-up runs.
            AttachMoney money = new AttachMoney("tx-4", "pending");
            money.setAccount("alice@localhost");
            Dao<AttachMoney, Long> transfers = MailContentProvider.getDao(app, AttachMoney.class);
            transfers.create(money);
            new UpdateAttachMoneyInternalState(app, new UpdateAttachMoney.Params<>("tx-4", AttachMoney.State.TO_CANCEL))
                    .execute(Arbiter.from(app)).get(5, TimeUnit.SECONDS);

            // From here the test reads only the stored state. The sync step must send the cancel
            // and write CANCELED for the transfer.
            new SyncJobSetUp().setUp(app);

            long deadline = System.currentTimeMillis() + 10000;
            // Starting from "" makes the loop run at least once. getFirstResult()[0] is the state
            // column of the first row for "tx-4".
            String state = "";
            while (!"CANCELED".equals(state) && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                state = transfers.queryRaw("SELECT state FROM attach_money WHERE transaction_id = ?", "tx-4").getFirstResult()[0];
            }
            assertEquals("CANCELED", state);
        } finally {
            TestMailServer.stop(server);
        }
    }

    /**
     * Counts exact string matches, e.g. 2 for "{action=send, reason=retry}" after two retries.
     */
    private static int count(List<String> values, String value) {
        int n = 0;
        for (String v : values) {
            n += v.equals(value) ? 1 : 0;
        }
        return n;
    }
}
