package ru.pelraro.util.scheduling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs scheduled jobs one at a time on its own thread. A job that needs a network waits for one;
 * a failed job with backoff runs again after a delay that doubles with each failure. Jobs live in
 * the process: a persisted job is scheduled again by the setup steps at the next start.
 */
@LogConfig(logLevel = Level.D, logTag = "JobRunner")
public class JobRunner {

    private static final Log log = Log.getLog(JobRunner.class);

    static final long NETWORK_WAIT_MS = 30000L;
    static final long INITIAL_BACKOFF_MS = 30000L;
    private static final int MAX_BACKOFF_SHIFT = 8;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "JobRunner");
            thread.setDaemon(true);
            return thread;
        }
    });

    public JobRunner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void schedule(JobParams params) {
        submit(params, 0, 0L);
    }

    private void submit(final JobParams params, final int failures, long delayMs) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                runJob(params, failures);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void runJob(JobParams params, int failures) {
        String name = params.getJob().getClass().getSimpleName();
        if (params.isNetworkRequired() && !isOnline()) {
            log.d(name + " waits for a network");
            submit(params, failures, NETWORK_WAIT_MS);
            return;
        }
        boolean done;
        try {
            done = params.getJob().run(context);
        } catch (Exception e) {
            log.e(name + " failed", e);
            done = false;
        }
        if (!done && params.isBackoff()) {
            long delay = INITIAL_BACKOFF_MS << Math.min(failures, MAX_BACKOFF_SHIFT);
            log.d(name + " runs again in " + delay + " ms");
            submit(params, failures + 1, delay);
        }
    }

    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
