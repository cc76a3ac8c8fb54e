/*
 * Factory methods that each pass a fresh TaskQueue, wrapped in a TaskQueueAdapter, to one of the
 * app's executor subclasses with a keep-alive of zero milliseconds. The database and request pools
 * have fixed sizes, the IMAP pool has one thread, and the custom pool takes core size, maximum,
 * capacity and thread prefix.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.DatabaseExecutor;
import ru.pelraro.arbiter.ImapExecutor;
import ru.pelraro.arbiter.PriorityExecutor;
import ru.pelraro.arbiter.RequestExecutor;
import ru.pelraro.utils.datastructures.TaskQueue;

public class ThreadPools {

    /**
     * Every factory call creates its own queue, so pools never share pending tasks.
     */
    public static ThreadPoolExecutor newCustomPool(Context context, int core, int maxPoolSize, int capacity, String threadPrefix) {
        final TaskQueue taskQueue = new TaskQueue();
        return new PriorityExecutor(context, core, maxPoolSize, capacity, 0L, TimeUnit.MILLISECONDS, new TaskQueueAdapter(taskQueue), threadPrefix);
    }

    public static ThreadPoolExecutor newDatabasePool(Context context, int threadCount) {
        final TaskQueue taskQueue = new TaskQueue();
        // Core and maximum are both threadCount, so the pool keeps a fixed number of threads.
        return new DatabaseExecutor(context, threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, new TaskQueueAdapter(taskQueue), "Database");
    }

    public static ThreadPoolExecutor newRequestPool(Context context, int threadCount) {
        final TaskQueue taskQueue = new TaskQueue();
        return new RequestExecutor(context, threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, new TaskQueueAdapter(taskQueue), "Request");
    }

    public static ThreadPoolExecutor newImapPool(Context context) {
        final TaskQueue taskQueue = new TaskQueue();
        // A single thread, so IMAP tasks run one at a time.
        return new ImapExecutor(context, 1, 1, 0L, TimeUnit.MILLISECONDS, new TaskQueueAdapter(taskQueue), "Imap");
    }
}
