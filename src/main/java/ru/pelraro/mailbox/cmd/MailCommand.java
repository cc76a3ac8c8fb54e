package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nullable;

/**
 * A command with params P and result R. {@link #execute(CommandContext)} runs {@link #onExecute}
 * on the executor the command picks in {@link #selectCodeExecutor}, keeps the returned value as
 * its result and reports it through the returned observable. A command may be cancelled at any
 * time; its observers then get onCancelled.
 */
public abstract class MailCommand<P, R> implements CancelableCommand {

    private final P params;
    private volatile R result;
    private volatile boolean cancelled;
    private volatile CommandFuture<R> observable;

    public MailCommand(P params) {
        this.params = params;
    }

    public P getParams() {
        return params;
    }

    public R getResult() {
        return result;
    }

    protected void setResult(R result) {
        this.result = result;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        onCancelled();
        CommandFuture<R> current = observable;
        if (current != null) {
            current.cancel(true);
        }
    }

    @Nullable
    protected abstract R onExecute(CommandContext context);

    /**
     * The executor the code of {@link #onExecute} runs on; by default the context's default one.
     */
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor();
    }

    /**
     * Called on the command's executor after {@link #onExecute} has returned, unless cancelled.
     */
    protected void onDone() {
    }

    /**
     * Called once, on the thread that cancels the command.
     */
    protected void onCancelled() {
    }

    public CommandObservable<R> execute(CommandContext context) {
        return execute(context, Priority.NORMAL);
    }

    public CommandObservable<R> execute(final CommandContext context, Priority priority) {
        final CommandFuture<R> future = new CommandFuture<>(this);
        observable = future;
        CommandExecutor executor = selectCodeExecutor(context);
        CommandTask task = new CommandTask(priority, executor, new Runnable() {
            @Override
            public void run() {
                runCommand(context, future);
            }
        }, this);
        if (CommandTask.isCurrent(executor)) {
            task.run();
        } else {
            try {
                executor.execute(task);
            } catch (RejectedExecutionException e) {
                future.fail(e);
            }
        }
        return future;
    }

    private void runCommand(CommandContext context, CommandFuture<R> future) {
        if (isCancelled()) {
            future.cancel(true);
            return;
        }
        try {
            setResult(onExecute(context));
            if (isCancelled()) {
                future.cancel(true);
                return;
            }
            onDone();
            future.complete(getResult());
        } catch (Exception e) {
            future.fail(e);
        } catch (Error e) {
            future.fail(new RuntimeException(e));
            throw e;
        }
    }
}
