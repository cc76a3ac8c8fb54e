package ru.pelraro.arbiter;

import android.content.Context;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Which pool the arbiter makes for each executor name, and how many threads it gets. Database and
 * IMAP work runs on one thread, one command after the other; requests to the servers on several.
 * The default executor runs composite commands, which mostly wait for the commands they hold.
 */
public class ArbiterPolicy {

    static final String DEFAULT = "DEFAULT";
    private static final long KEEP_ALIVE_SECONDS = 30L;

    public PriorityExecutor createExecutor(Context context, String name) {
        PriorityExecutor executor;
        switch (name) {
            case "DATABASE":
                executor = new DatabaseExecutor(context, 1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue(), "Database");
                break;
            case "NETWORK":
                executor = new RequestExecutor(context, 4, 4, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue(), "Request");
                break;
            case "IMAP":
                executor = new ImapExecutor(context, 1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue(), "Imap");
                break;
            default:
                int threads = threadCount(name);
                executor = new PriorityExecutor(context, threads, threads, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS,
                        TimeUnit.SECONDS, queue(), name);
                break;
        }
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static int threadCount(String name) {
        switch (name) {
            case DEFAULT:
                return 8;
            case "FILE_IO":
                return 2;
            case "COMPUTATION":
                return Math.max(1, Runtime.getRuntime().availableProcessors());
            default:
                return 1;
        }
    }

    private static PriorityBlockingQueue<Runnable> queue() {
        return new PriorityBlockingQueue<>();
    }
}
