package ru.pelraro.arbiter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The application's command context: one pool per executor name ("DATABASE", "NETWORK", "FILE_IO",
 * ...), made when first asked for, as its {@link ArbiterPolicy} says. Commands are executed with it
 * ({@code command.execute(Arbiter.from(context))}); {@link #reset()} drops all their work.
 */
@LogConfig(logLevel = Level.D, logTag = "Arbiter")
public class Arbiter implements RequestArbiter {

    private static final Log LOG = Log.getLog(Arbiter.class);
    private static final long IDLE_POLL_MILLIS = 10L;

    private final Context context;
    private final ArbiterPolicy policy;
    private final Map<String, PriorityExecutor> executors = new HashMap<>();

    public Arbiter(Context context, ArbiterPolicy policy) {
        this.context = context.getApplicationContext();
        this.policy = policy;
    }

    public static Arbiter from(Context context) {
        return Locator.from(context).locate(Arbiter.class);
    }

    @Override
    public CommandExecutor getExecutor() {
        return getExecutor(ArbiterPolicy.DEFAULT);
    }

    @Override
    public synchronized CommandExecutor getExecutor(String name) {
        PriorityExecutor executor = executors.get(name);
        if (executor == null) {
            executor = policy.createExecutor(context, name);
            executors.put(name, executor);
        }
        return executor;
    }

    private synchronized List<PriorityExecutor> executors() {
        return new ArrayList<>(executors.values());
    }

    /**
     * Cancels every command waiting or running on the arbiter's pools.
     */
    public void reset() {
        LOG.d("Reset");
        for (PriorityExecutor executor : executors()) {
            executor.cancelAll();
        }
    }

    /**
     * Waits until no pool has work left, apart from the calling thread's own task.
     *
     * @return false when the pools were still busy at the timeout
     */
    public boolean awaitIdle(long timeout, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!isIdle()) {
            if (System.nanoTime() >= deadline) {
                return false;
            }
            Thread.sleep(IDLE_POLL_MILLIS);
        }
        return true;
    }

    private boolean isIdle() {
        for (PriorityExecutor executor : executors()) {
            if (!executor.isIdle()) {
                return false;
            }
        }
        return true;
    }
}
