package ru.pelraro.mailbox.cmd;

/**
 * An observable whose value is known already (for example read from a cache): observers get it at
 * once, on their executor.
 */
public class CompletedObservable<T> extends CommandFuture<T> {

    public CompletedObservable(T value) {
        super(null);
        complete(value);
    }
}
