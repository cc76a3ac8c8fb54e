/*
 * Wraps an observable of CommandResult.Result values so that its callers see only the data inside
 * them. The constructor maps the source once, and every other method hands its call to that mapped
 * observable. Observing, mapping, cancelling and get therefore all see the unwrapped data.
 */
package ru.pelraro.data.cmd.database;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.MapFunction;

/**
 * The observable of a database command's data: the value of its {@link CommandResult.Result}.
 * A failed result makes this observable fail with the result's error.
 */
public class ResultObservable<T> implements CommandObservable<T> {

    /**
     * The mapped observable that every call goes to; the source itself is not kept.
     */
    private final CommandObservable<T> values;

    public ResultObservable(CommandObservable<?> source) {
        values = source.map(new MapFunction<Object, T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T apply(@NonNull Object value) {
                // Each value must be a Result; any other type fails this map with a
                // ClassCastException.
                CommandResult.Result<?, ?> result = (CommandResult.Result<?, ?>) value;
                if (result.isFailed()) {
                    // The result's error is carried into the failure that observers and get
                    // receive.
                    throw new IllegalStateException(result.getError());
                }
                // The unchecked cast is not checked here; a type mismatch shows only where the
                // caller uses the value.
                return (T) result.getData();
            }
        });
    }

    @Override
    public CommandObservable<T> observe(Executor executor, CommandCallback<? super T> callback) {
        values.observe(executor, callback);
        // Returns the wrapper, not the mapped observable, so chained calls stay on this object.
        return this;
    }

    @Override
    public <V> CommandObservable<V> map(MapFunction<? super T, V> function) {
        // The new observable comes straight from the mapped one and is not a ResultObservable.
        return values.map(function);
    }

    @Override
    public void cancel() {
        values.cancel();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return values.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return values.isCancelled();
    }

    @Override
    public boolean isDone() {
        return values.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return values.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return values.get(timeout, unit);
    }
}
