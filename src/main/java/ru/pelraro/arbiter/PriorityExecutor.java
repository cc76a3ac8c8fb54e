package ru.pelraro.arbiter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandTask;
import ru.pelraro.mailbox.cmd.Priority;

/**
 * A pool of the arbiter that runs command tasks in the order of their priority (given a queue that
 * orders them, e.g. a PriorityBlockingQueue) and takes at most {@code capacity} waiting tasks. It
 * knows its running tasks, so the arbiter can drop all work ({@link #cancelAll()}) and wait until
 * it is idle ({@link #isIdle()}).
 */
public class PriorityExecutor extends ThreadPoolExecutor implements CommandExecutor {

    private final int capacity;
    private final Map<Thread, Runnable> running = Collections.synchronizedMap(new HashMap<Thread, Runnable>());
    /**
     * Tasks taken and not finished yet: a task handed straight to a new thread is in neither the
     * queue nor the running map until that thread starts it.
     */
    private final AtomicInteger unfinished = new AtomicInteger();

    public PriorityExecutor(Context context, int core, int maxPoolSize, int capacity, long keepAlive, TimeUnit unit,
                            BlockingQueue<Runnable> queue, String threadPrefix) {
        super(core, maxPoolSize, keepAlive, unit, queue, new NamedThreadFactory(threadPrefix));
        this.capacity = capacity;
    }

    @Override
    public void execute(Runnable task) {
        if (getQueue().size() >= capacity) {
            throw new RejectedExecutionException("Queue of " + capacity + " tasks is full");
        }
        unfinished.incrementAndGet();
        try {
            super.execute(task instanceof CommandTask ? task : new CommandTask(Priority.NORMAL, this, task));
        } catch (RejectedExecutionException e) {
            unfinished.decrementAndGet();
            throw e;
        }
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable task) {
        running.put(thread, task);
        super.beforeExecute(thread, task);
    }

    @Override
    protected void afterExecute(Runnable task, Throwable throwable) {
        super.afterExecute(task, throwable);
        running.remove(Thread.currentThread());
        unfinished.decrementAndGet();
    }

    /**
     * True when nothing waits and no task runs, except one on the calling thread.
     */
    public boolean isIdle() {
        synchronized (running) {
            return unfinished.get() - (running.containsKey(Thread.currentThread()) ? 1 : 0) == 0;
        }
    }

    /**
     * Drops the waiting tasks and cancels the commands of all tasks, waiting or running.
     */
    public void cancelAll() {
        List<Runnable> tasks = new ArrayList<>();
        unfinished.addAndGet(-getQueue().drainTo(tasks));
        synchronized (running) {
            tasks.addAll(running.values());
        }
        for (Runnable task : tasks) {
            if (task instanceof CommandTask) {
                ((CommandTask) task).cancel();
            }
        }
    }
}
