package ru.pelraro.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline sync the data manager asks for runs as a job: DirectIntentReceiver binds the job
 * service, the dispatcher stand-in runs the job, and the receiver lets the service go when the
 * job's result comes back, with no retry for a job that is done.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncJobTest {

    private static final String LOGIN = "user@localhost";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offlineSyncRunsAsAJobThroughDirectIntentReceiver() throws Exception {
        AccountManager.get(app).addAccountExplicitly(new Account(LOGIN, "aol.mail.login.app"), null, null);
        DefaultDataManagerImpl dataManager = (DefaultDataManagerImpl) CommonDataManager.from(app);

        dataManager.requestSyncOfflineData(LOGIN, new Bundle());
        Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS);

        ShadowApplication shadowApp = shadowOf(app);
        Intent start = shadowApp.getNextStartedService();
        while (start != null && !DirectIntentReceiver.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowApp.getNextStartedService();
        }
        assertEquals(OfflineSyncTaskService.class.getName(), start.getStringExtra("extra_service_class"));

        OfflineSyncTaskService jobService = Robolectric.buildService(OfflineSyncTaskService.class).create().get();
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE")
                .setClassName(app, OfflineSyncTaskService.class.getName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(execute,
                new ComponentName(app, OfflineSyncTaskService.class), jobService.onBind(execute));

        DirectIntentReceiver receiver = Robolectric.buildService(DirectIntentReceiver.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the receiver unbinds once the job is done", shadowApp.getUnboundServiceConnections().size() == 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull("a finished job is not retried", shadowOf(alarms).getNextScheduledAlarm());
    }
}
