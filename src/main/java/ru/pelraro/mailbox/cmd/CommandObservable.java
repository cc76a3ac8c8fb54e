package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * The outcome of an executed command: wait for it ({@link #get()}), cancel it, or observe it. Each
 * callback is told once, on the executor it was registered with, whether it registers before or
 * after the command ends.
 */
public interface CommandObservable<R> extends Future<R>, CancelableCommand {

    CommandObservable<R> observe(Executor executor, CommandCallback<? super R> callback);

    /**
     * An observable of what the function makes of this one's outcome, applied on the thread that
     * ends this one. The function gets the result; a null result as NOT_EXECUTED, a failure as an
     * ERROR carrying the exception, a cancellation as CANCELLED.
     */
    default <T> CommandObservable<T> map(final MapFunction<Object, T> function) {
        final CommandFuture<T> mapped = new CommandFuture<>(null);
        observe(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        }, new CommandCallback<R>() {
            @Override
            public void onDone(R result) {
                apply(result != null ? result : new CommandStatus.NOT_EXECUTED<>(null));
            }

            @Override
            public void onCancelled() {
                apply(new CommandStatus.CANCELLED<>());
            }

            @Override
            public void onError(Exception e) {
                apply(new CommandStatus.ERROR<>(e));
            }

            private void apply(Object outcome) {
                try {
                    mapped.complete(function.apply(outcome));
                } catch (RuntimeException e) {
                    mapped.fail(e);
                }
            }
        });
        return mapped;
    }

    interface CommandCallback<T> {

        void onDone(T result);

        void onCancelled();

        void onError(Exception e);
    }
}
