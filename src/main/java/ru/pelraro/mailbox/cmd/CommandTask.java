package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A piece of command code queued on an executor. Tasks of higher priority come first, equal ones
 * in the order they were queued. While a task runs, its executor is the current one of the thread,
 * so a command that picks the executor it already runs on is run in place, not queued behind
 * itself.
 */
public final class CommandTask implements Runnable, Comparable<CommandTask> {

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ThreadLocal<Executor> CURRENT = new ThreadLocal<>();

    private final Priority priority;
    private final long sequence = SEQUENCE.getAndIncrement();
    private final Executor executor;
    private final Runnable body;
    private final CancelableCommand command;

    public CommandTask(Priority priority, Executor executor, Runnable body) {
        this(priority, executor, body, null);
    }

    CommandTask(Priority priority, Executor executor, Runnable body, CancelableCommand command) {
        this.priority = priority;
        this.executor = executor;
        this.body = body;
        this.command = command;
    }

    static boolean isCurrent(Executor executor) {
        return CURRENT.get() == executor;
    }

    /**
     * Cancels the command of a task that is dropped from a queue, so its observers learn of it.
     */
    public void cancel() {
        if (command != null) {
            command.cancel();
        }
    }

    @Override
    public void run() {
        Executor previous = CURRENT.get();
        CURRENT.set(executor);
        try {
            body.run();
        } finally {
            CURRENT.set(previous);
        }
    }

    @Override
    public int compareTo(CommandTask other) {
        if (priority != other.priority) {
            return other.priority.compareTo(priority);
        }
        return Long.compare(sequence, other.sequence);
    }
}
