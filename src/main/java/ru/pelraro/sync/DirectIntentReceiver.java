/*
 * Runs jobs named by incoming intents. Each intent with a service class and tag becomes a job, and
 * dispatchJob binds to that class with the execute action; once connected, it calls the service's
 * a() with the job and a copy of a message aimed at JobResultHandler. When a what-1 message whose
 * obj is a job reaches that handler, handleJobResult drops the job from its connection, unbinds
 * once the connection is idle and may set a wake-up alarm. That alarm resends the original action
 * and extras here with a raised retry count.
 */
package ru.pelraro.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;

import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.m;
import com.firebase.jobdispatcher.p;

public class DirectIntentReceiver extends Service {

    /**
     * Keyed by the job, so that each dispatched job has its own binding, let go when its result
     * comes back, even while another job of the same service runs.
     */
    private final SimpleArrayMap<m, JobServiceConnection> pendingJobs = new SimpleArrayMap<m, JobServiceConnection>();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the service; a result message carries the result in arg1 and the extras as data.
     */
    private JobResultHandler handler = new JobResultHandler(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent, or one lacking either extra, starts nothing, and START_NOT_STICKY keeps
        // the system from restarting the service with a null intent.
        if (intent != null && intent.hasExtra("extra_service_class") && intent.hasExtra("extra_service_tag")) {
            Bundle bundle = intent.getExtras();
            // The action is saved with the extras because scheduleRetry rebuilds the retry intent
            // from this bundle alone.
            bundle.putString("extra_intent_action", intent.getAction());
            dispatchJob(jobFromIntent(intent), bundle);
        }
        return START_NOT_STICKY;
    }

    private m jobFromIntent(Intent intent) {
        String jobService = intent.getStringExtra("extra_service_class");
        String jobTag = intent.getStringExtra("extra_service_tag");
        DirectJob builder = new DirectJob(jobTag, jobService);

        if (intent.hasExtra("extra_retry_policy")) {
            int policyType = intent.getIntExtra("extra_retry_policy", 1);

            if (policyType == 1) {
                builder.setRetryStrategy(p.a);
            } else if (policyType == 2) {
                builder.setRetryStrategy(p.b);
            }
        }

        if (intent.hasExtra("extra_is_recurring")) {
            builder.setRecurring(intent.getBooleanExtra("extra_is_recurring", false));
        }

        if (intent.hasExtra("extra_extras")) {
            builder.setExtras(intent.getBundleExtra("extra_extras"));
        }

        return builder;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each call makes its own connection and binding, even for a second job on the same service.
     * The message template carries the extras so they return as the result's data. A null job
     * binds nothing and returns false.
     */
    protected final boolean dispatchJob(m job, Bundle extras) {
        if (job == null) {
            return false;
        }
        Message msg = handler.obtainMessage(1);
        msg.setData(extras);
        JobServiceConnection connection = new JobServiceConnection(job, msg);
        pendingJobs.put(job, connection);
        final Intent executeIntent = createExecuteIntent(job);
        bindService(executeIntent, connection, BIND_AUTO_CREATE);
        return true;
    }

    @NonNull
    private Intent createExecuteIntent(m job) {
        final Intent executeIntent = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE");
        executeIntent.setClassName(this, job.i());
        return executeIntent;
    }

    /**
     * Unbinding waits until no job is left on the connection and it has connected; otherwise the
     * binding and its pendingJobs entry stay. The retry check runs either way.
     */
    private void handleJobResult(m job, int result, final Bundle extra) {
        JobServiceConnection connection;
        synchronized (pendingJobs) {
            connection = pendingJobs.get(job);
        }
        connection.removeJob(job);

        if (connection.isIdle() && connection.isConnected()) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered; it is ignored so the entry is still removed and the retry still
                // checked.
                unbindService(connection);
            } catch (IllegalArgumentException e) {
            }
            synchronized (pendingJobs) {
                pendingJobs.remove(job);
            }
        }
        scheduleRetry(job, result, extra);
    }

    /**
     * Only a result of 1 on a job whose h() is false is retried. For example, a bundle with no
     * count gives an intent with count 1 and a delay computed for 1. The request code hashes class
     * and tag, and with FLAG_UPDATE_CURRENT a later retry with the same action reuses that
     * PendingIntent, so its alarm replaces the pending one.
     */
    protected void scheduleRetry(@NonNull m job, int result, Bundle bundle) {
        synchronized (this) {
            if (result != 1 || job.h()) {
                return;
            }
            int retryCount = bundle.getInt("extra_retry_count", 0);
            Intent retryIntent = new Intent(bundle.getString("extra_intent_action"));
            retryIntent.setClass(getApplicationContext(), DirectIntentReceiver.class);
            bundle.remove("extra_intent_action");
            bundle.putInt("extra_retry_count", retryCount + 1);
            retryIntent.putExtras(bundle);
            int requestCode = (bundle.getString("extra_service_class") + "/" + bundle.getString("extra_service_tag")).hashCode();
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), requestCode, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            long parsedRetryDelay = computeRetryDelay(job, retryCount + 1);

            alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + parsedRetryDelay, pi);
        }
    }

    /**
     * Under p.b the wait is p.b.b() seconds times the count, capped at p.b.c(). Any other strategy
     * waits p.a.b() seconds doubled for each retry after the first, capped at p.a.c(). With b() 30
     * and c() 3600, counts 1, 2 and 3 give 30, 60 and 90 s linear, or 30, 60 and 120 s doubling.
     */
    private long computeRetryDelay(m job, int retryCount) {
        long delayMs;
        if (job.c() == p.b) {
            long genDelay = (long) p.b.b() * retryCount;
            if (genDelay > p.b.c()) {
                genDelay = p.b.c();
            }
            delayMs = genDelay * 1000;
        } else {
            double delayForRetry = p.a.b() * Math.pow(2.0D, retryCount - 1);
            long intDelayForRetry = Math.round(delayForRetry);
            if (intDelayForRetry > p.a.c()) {
                intDelayForRetry = p.a.c();
            }
            delayMs = intDelayForRetry * 1000;
        }
        return delayMs;
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
    }

    /**
     * Holds the jobs bound through one connection, each mapped to 1 until its result removes it.
     */
    private static class JobServiceConnection implements ServiceConnection {

        private JobService.b jobBinder;
        private final SimpleArrayMap<m, Integer> jobCounts = new SimpleArrayMap<m, Integer>(1);
        private boolean connected = false;
        private final Message message;

        private JobServiceConnection(m job, Message msg) {
            this.message = msg;
            jobCounts.put(job, 1);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            if (iBinder instanceof JobService.b) {
                connected = true;
                jobBinder = (JobService.b) iBinder;
                JobService service = jobBinder.a();
                synchronized (jobCounts) {
                    for (int i = 0; i < jobCounts.size(); i++) {
                        m job = jobCounts.keyAt(i);
                        if (jobCounts.get(job) == 1) {
                            // Each job gets its own copy of the template with obj set to the job,
                            // which is how JobResultHandler finds the job and its connection.
                            Message messageToSend = Message.obtain(message);
                            messageToSend.obj = job;
                            service.a(job, messageToSend);
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jobBinder = null;
            connected = false;
        }

        public void removeJob(m job) {
            synchronized (jobCounts) {
                jobCounts.remove(job);
            }
        }

        public boolean isIdle() {
            synchronized (jobCounts) {
                return jobCounts.isEmpty();
            }
        }

        public boolean isConnected() {
            return connected;
        }
    }

    private static class JobResultHandler extends Handler {

        private final DirectIntentReceiver receiver;

        private JobResultHandler(DirectIntentReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with another what, or whose obj is not a job, are dropped.
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof m) {
                        receiver.handleJobResult((m) msg.obj, msg.arg1, msg.getData());
                    }
                    break;
            }
        }
    }
}
