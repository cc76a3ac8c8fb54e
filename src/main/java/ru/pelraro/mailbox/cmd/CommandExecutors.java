/*
 * Provides two shared executors for delivering command outcomes: one posts to the main looper, the
 * other hands work to a growing pool of daemon threads. Each wraps the task in a normal-priority
 * CommandTask that names the executor itself, so while the task runs that executor is the thread's
 * current one.
 */
package ru.pelraro.mailbox.cmd;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executors to observe commands on: the main (UI) thread, or a background thread.
 */
public final class CommandExecutors {

    private static final CommandExecutor MAIN_THREAD = new CommandExecutor() {
        @Override
        public void execute(Runnable task) {
            // A new Handler bound to the main looper is made for each task, so posting works from
            // any calling thread.
            new Handler(Looper.getMainLooper()).post(new CommandTask(Priority.NORMAL, this, task));
        }
    };

    private static final CommandExecutor BACKGROUND = new CommandExecutor() {
        // With no core threads and a SynchronousQueue, each task goes straight to an idle thread
        // or a new one, and idle threads end after 30 seconds.
        private final ExecutorService pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "CommandObserver-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });

        @Override
        public void execute(Runnable task) {
            pool.execute(new CommandTask(Priority.NORMAL, this, task));
        }
    };

    private CommandExecutors() {
    }

    public static CommandExecutor mainThread() {
        return MAIN_THREAD;
    }

    public static CommandExecutor background() {
        return BACKGROUND;
    }
}
