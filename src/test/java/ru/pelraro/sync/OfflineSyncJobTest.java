/*
 * Tests that drive the app's background sync jobs end to end under Robolectric: a start intent for
 * DirectIntentReceiver is produced, by the data manager or by hand, and the job service the
 * receiver will bind is built and registered with the shadow application for the execute action.
 * The main looper and the Arbiter's background work are then drained until the job finishes.
 * Results are read from shadow state: unbound service connections, the AlarmManager's scheduled
 * alarms and the extras of their saved intents, and the mail rows in the local DAO. Each test
 * starts its own mail server in setUp and stops it in tearDown.
 */
package ru.pelraro.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.m;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background mail runs as jobs: DirectIntentReceiver binds the job service, the dispatcher
 * stand-in runs the job against the mail server stand-in, and the receiver lets the service go
 * when the job's result comes back, with no retry for a job that is done.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncJobTest {

    /**
     * The account signed in before every test, and the login whose offline sync most tests
     * request.
     */
    private static final String LOGIN = "alice@localhost";

    /**
     * The shadow of this application records started services, bindings and unbindings, which the
     * assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test, and signIn adds the account against it.
        server = TestMailServer.start();
        TestMailServer.signIn(app, server, LOGIN, "alice-pass");
    }

    @After
    public void tearDown() {
        // The server is stopped after each test, so the next setUp starts its own.
        TestMailServer.stop(server);
    }

    /**
     * DirectIntentReceiver started with the intent; the job service it binds is the one made here,
     * as the system would make it.
     */
    private void runThroughReceiver(Intent start, Class<? extends JobService> jobClass) throws Exception {
        // The job service is created before the receiver starts so that its binder can be
        // registered for the execute intent, and the receiver's bind is answered with this
        // service.
        Service jobService = Robolectric.buildService(jobClass).create().get();
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setClassName(app, jobClass.getName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(execute, new ComponentName(app, jobClass), jobService.onBind(execute));
        // startCommand with start id 1 delivers the start intent the way the system would.
        Robolectric.buildService(DirectIntentReceiver.class, start).create().startCommand(0, 1);
        // Each round drains posted main-thread work, then waits up to 10 s for the Arbiter's
        // background work and fails if that work is still busy; three rounds let work that is
        // handed back and forth between the two finish.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        }
        // A last drain runs the main-thread callbacks that the final background work posted.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one connection is unbound: the binding of the single job run.
        assertEquals("the receiver unbinds once the job is done", 1, shadowApp.getUnboundServiceConnections().size());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm, whatever its service, must lack the retry counter; when there are
        // no alarms, the check passes trivially.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent retry = shadowOf(alarm.operation).getSavedIntent();
            assertFalse("a finished job is not retried", retry.hasExtra("extra_retry_count"));
        }
    }

    /**
     * The alarms that start the job service through the receiver.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<? extends JobService> jobClass) {
        // Alarms are matched by the extra_service_class in their PendingIntent's saved intent, so
        // alarms for other services and alarms without that extra are left out.
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (jobClass.getName().equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("extra_service_class"))) {
                found.add(alarm);
            }
        }
        return found;
    }

    /**
     * The offline sync's job service with a sync that fails, so the job asks to be run again.
     */
    public static class FailingOfflineSync extends OfflineSyncTaskService {
        /**
         * Only runJob is overridden, so the rest of the job handling stays as it is in
         * OfflineSyncTaskService.
         */
        @Override
        protected int runJob(m params) {
            return 1;
        }
    }

    /**
     * Collects the subjects of every MailMessage row in the local database, in the DAO's order;
     * the tests only check membership.
     */
    private List<String> storedSubjects() throws Exception {
        List<String> subjects = new ArrayList<>();
        for (MailMessage mail : MailContentProvider.<MailMessage, Integer>getDao(app, MailMessage.class).queryForAll()) {
            subjects.add(mail.getSubject());
        }
        return subjects;
    }

    /**
     * The account's offline sync asked of the data manager: the start of the receiver it sends.
     */
    private Intent requestOfflineSync(String login) throws Exception {
        // The cast assumes the app's data manager is DefaultDataManagerImpl, the class that
        // declares requestSyncOfflineData.
        DefaultDataManagerImpl dataManager = (DefaultDataManagerImpl) CommonDataManager.from(app);
        dataManager.requestSyncOfflineData(login, new Bundle());
        // Waits for the request's background work; the result of the wait is not asserted here.
        Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS);

        // Started services are consumed in order, and any that are not DirectIntentReceiver are
        // skipped; the method returns null if no receiver start is queued.
        Intent start = shadowApp.getNextStartedService();
        while (start != null && !DirectIntentReceiver.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowApp.getNextStartedService();
        }
        return start;
    }

    @Test
    public void offlineSyncOfTheDataManagerRunsAsAJob() throws Exception {
        Intent start = requestOfflineSync(LOGIN);
        // The start must name OfflineSyncTaskService as the service to run.
        assertEquals(OfflineSyncTaskService.class.getName(), start.getStringExtra("extra_service_class"));
        runThroughReceiver(start, OfflineSyncTaskService.class);
    }

    @Test
    public void theSyncsOfTwoAccountsStartedTogetherBothLetTheServiceGo() throws Exception {
        // A second account on the same server, so that two syncs can run side by side.
        TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        Intent alice = requestOfflineSync(LOGIN);
        Intent bob = requestOfflineSync("bob@localhost");
        // One job service serves both starts, because a bind for the execute intent resolves to
        // this registered binder.
        Service jobService = Robolectric.buildService(OfflineSyncTaskService.class).create().get();
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setClassName(app, OfflineSyncTaskService.class.getName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(execute,
                new ComponentName(app, OfflineSyncTaskService.class), jobService.onBind(execute));

        // A single receiver gets both starts, with start ids 1 and 2, before any job work runs.
        DirectIntentReceiver receiver = Robolectric.buildService(DirectIntentReceiver.class).create().get();
        receiver.onStartCommand(alice, 0, 1);
        receiver.onStartCommand(bob, 0, 2);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Two unbinds are expected, one per job, with no connection left bound.
        assertEquals(2, shadowApp.getUnboundServiceConnections().size());
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void pollFindsTheServersNewMailAndStoresIt() throws Exception {
        // The poll goes through the stored profiles, which the login screen stores and signIn does not.
        MailContentProvider.<MailboxProfile, String>getDao(app, MailboxProfile.class).create(new MailboxProfile(LOGIN));
        // A start built by hand: extra_service_class picks the poll job service, and
        // extra_service_tag gives it the tag poll.
        Intent start = new Intent(app, DirectIntentReceiver.class)
                .putExtra("extra_service_class", PollLocalPushesService.class.getName())
                .putExtra("extra_service_tag", "poll");
        runThroughReceiver(start, PollLocalPushesService.class);

        // The first argument is the failure message and lists the subjects that were stored.
        assertTrue(storedSubjects().toString(), storedSubjects().contains("Lunch on Friday"));
    }

    @Test
    public void aFailedOfflineSyncIsRetriedWhileNewMailIsStillPolled() throws Exception {
        // The start schedules the poll in the background.
        for (int i = 0; i < 200 && alarmsFor(PollLocalPushesService.class).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The loop above waited for that alarm up to 200 times at 50 ms, about 10 s in all;
        // exactly one must exist.
        assertEquals(1, alarmsFor(PollLocalPushesService.class).size());
        // Runs the sync with the job service whose runJob returns 1.
        TestMailServer.runOfflineSync(app, LOGIN, FailingOfflineSync.class);

        // After the failed sync, the poll alarm is still single and still repeating.
        List<ShadowAlarmManager.ScheduledAlarm> polls = alarmsFor(PollLocalPushesService.class);
        assertEquals("the poll is scheduled", 1, polls.size());
        assertTrue("the poll still repeats", polls.get(0).interval > 0);
        // The retry is looked up under OfflineSyncTaskService's name even though the subclass ran,
        // and its retry counter must be 1.
        List<ShadowAlarmManager.ScheduledAlarm> retries = alarmsFor(OfflineSyncTaskService.class);
        assertEquals("the failed sync is scheduled again", 1, retries.size());
        assertEquals(1, shadowOf(retries.get(0).operation).getSavedIntent().getIntExtra("extra_retry_count", 0));
    }
}
