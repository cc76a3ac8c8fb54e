package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Firebase JobDispatcher's JobService, which is not served here. A dispatcher binds
 * to the service and hands it a job with a message; the service starts the job (onStartJob, here
 * {@code a(m)}) and, when the job is done (jobFinished, {@code a(m, boolean)}) or was not
 * started, sends the message back with the result in arg1: 0 done, 1 retry.
 */
public abstract class JobService extends Service {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL_RETRY = 1;

    private final Map<m, Message> runningJobs = new HashMap<>();
    private final b binder = new b();

    /** onStartJob: true when the job goes on after this call and ends with jobFinished. */
    public abstract boolean a(m job);

    /** onStopJob: true when the stopped job should run again. */
    public abstract boolean b(m job);

    /**
     * Starts the job; the message goes back to its target with the job's result (start).
     */
    public void a(m job, Message message) {
        synchronized (runningJobs) {
            if (runningJobs.containsKey(job)) {
                return;
            }
            runningJobs.put(job, message);
        }
        if (!a(job)) {
            sendResult(job, RESULT_SUCCESS);
        }
    }

    /** jobFinished: the job is done, and asks to run again when needsReschedule. */
    public final void a(m job, boolean needsReschedule) {
        sendResult(job, needsReschedule ? RESULT_FAIL_RETRY : RESULT_SUCCESS);
    }

    private void sendResult(m job, int result) {
        Message message;
        synchronized (runningJobs) {
            message = runningJobs.remove(job);
        }
        if (message != null) {
            message.arg1 = result;
            message.sendToTarget();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The binder a dispatcher gets on binding (LocalBinder). */
    public class b extends Binder {

        /** The bound service (getService). */
        public JobService a() {
            return JobService.this;
        }
    }
}
