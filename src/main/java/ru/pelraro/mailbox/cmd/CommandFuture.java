/*
 * Implements a future that a command run settles once by complete or fail, or that a caller
 * cancels; the first of these fixes the state and later ones are ignored. Observers registered
 * while running are queued and posted when the state is fixed, while later ones are posted at
 * once; each reads the final state on its own executor. Blocking get waits on a latch released
 * after all queued observers are posted. map chains a second future that follows this one.
 */
package ru.pelraro.mailbox.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The observable of one run of a command; completed by the run, or cancelled (which cancels the
 * command too).
 */
class CommandFuture<R> implements CommandObservable<R> {

    private enum State {
        RUNNING, DONE, FAILED, CANCELLED
    }

    /**
     * Runs the task on the calling thread, so a mapped future is settled in the same thread that
     * settles this one.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }
    };

    private final CountDownLatch finished = new CountDownLatch(1);
    private final List<Observer<? super R>> observers = new ArrayList<>();
    private final CancelableCommand command;
    private State state = State.RUNNING;
    private R result;
    private Exception error;

    CommandFuture(CancelableCommand command) {
        this.command = command;
    }

    void complete(R value) {
        finish(State.DONE, value, null);
    }

    void fail(Exception e) {
        finish(State.FAILED, null, e);
    }

    /**
     * Only the first call that finds RUNNING proceeds. Copying and clearing the list under the
     * lock posts each observer once, and posting outside the lock means callbacks that a direct
     * executor runs do not hold it.
     */
    private void finish(State newState, R value, Exception e) {
        List<Observer<? super R>> toNotify;
        synchronized (this) {
            if (state != State.RUNNING) {
                return;
            }
            state = newState;
            result = value;
            error = e;
            toNotify = new ArrayList<>(observers);
            observers.clear();
        }
        // Observers are handed to their executors before waiting callers are let go.
        for (Observer<? super R> observer : toNotify) {
            try {
                observer.post();
            } catch (RuntimeException ignored) {
                // One failing observer must not keep the others or waiting callers from finishing.
            }
        }
        finished.countDown();
    }

    @Override
    public CommandObservable<R> observe(Executor executor, CommandCallback<? super R> callback) {
        Observer<? super R> observer = new Observer<>(executor, callback);
        synchronized (this) {
            // This is checked under the same lock finish takes, so an observer lands either in the
            // list finish copies or is posted here, never both and never neither.
            if (state == State.RUNNING) {
                observers.add(observer);
                return this;
            }
        }
        observer.post();
        return this;
    }

    @Override
    public <T> CommandObservable<T> map(final MapFunction<? super R, T> function) {
        // The mapped future's command is this future, so cancelling the mapped one cancels this
        // one.
        final CommandFuture<T> mapped = new CommandFuture<>(this);
        observe(DIRECT, new CommandCallback<R>() {
            @Override
            public void onDone(R value) {
                try {
                    // A null result passes through as null without calling the function. An
                    // exception thrown by the function fails the mapped future instead.
                    mapped.complete(value == null ? null : function.apply(value));
                } catch (RuntimeException e) {
                    mapped.fail(e);
                }
            }

            @Override
            public void onCancelled() {
                mapped.cancel(true);
            }

            @Override
            public void onError(Exception e) {
                mapped.fail(e);
            }
        });
        return mapped;
    }

    @Override
    public void cancel() {
        cancel(true);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (state != State.RUNNING) {
                return false;
            }
        }
        // Another thread may complete or fail the future between the check above and this call.
        // The isCancelled test tells which state won, and only a winning cancel returns true and
        // cancels the command.
        finish(State.CANCELLED, null, null);
        if (!isCancelled()) {
            return false;
        }
        if (command != null) {
            command.cancel();
        }
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return state == State.CANCELLED;
    }

    @Override
    public synchronized boolean isDone() {
        return state != State.RUNNING;
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        finished.await();
        return report();
    }

    @Override
    public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!finished.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return report();
    }

    /**
     * After fail(e), get throws ExecutionException wrapping e; after a cancel it throws
     * CancellationException; after complete it returns the value, which may be null.
     */
    private synchronized R report() throws ExecutionException {
        if (state == State.CANCELLED) {
            throw new CancellationException();
        }
        if (state == State.FAILED) {
            throw new ExecutionException(error);
        }
        return result;
    }

    /**
     * deliver runs only after finish has left RUNNING, so the default branch is reached only by
     * CANCELLED.
     */
    private void deliver(CommandCallback<? super R> callback) {
        // Called on the observer's executor, after the state is final.
        State finalState;
        R value;
        Exception failure;
        synchronized (this) {
            finalState = state;
            value = result;
            failure = error;
        }
        switch (finalState) {
            case DONE:
                callback.onDone(value);
                break;
            case FAILED:
                callback.onError(failure);
                break;
            default:
                callback.onCancelled();
                break;
        }
    }

    private class Observer<T> implements Runnable {
        private final Executor executor;
        private final CommandCallback<T> callback;

        Observer(Executor executor, CommandCallback<T> callback) {
            this.executor = executor;
            this.callback = callback;
        }

        void post() {
            executor.execute(this);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            deliver((CommandCallback<? super R>) callback);
        }
    }
}
