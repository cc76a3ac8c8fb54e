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
     * An observable of the result passed through the function (a null result stays null). It
     * fails or is cancelled with this one; cancelling it cancels this one.
     */
    <T> CommandObservable<T> map(MapFunction<? super R, T> function);

    interface CommandCallback<T> {

        void onDone(T result);

        void onCancelled();

        void onError(Exception e);
    }
}
