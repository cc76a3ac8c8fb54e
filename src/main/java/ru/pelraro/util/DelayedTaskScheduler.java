/*
 * Posts runnables to a Handler on the constructing thread's Looper. It returns a DelayedTask whose
 * own object is the token used to cancel that post.
 */
package ru.pelraro.util;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;

public class DelayedTaskScheduler {

    private final Handler handler;

    public DelayedTaskScheduler() {
        // The no-argument Handler binds to the current thread's Looper, so construction fails on a
        // thread without one.
        handler = new Handler();
    }

    public DelayedTask postDelayed(long delayMillis, @NonNull Runnable action) {
        final DelayedTask result = new DelayedTask(handler);
        // The task object is the token, so cancel removes only this action and not others on the
        // shared handler.
        handler.postAtTime(action, result, SystemClock.uptimeMillis() + delayMillis);
        return result;
    }

    public static class DelayedTask {

        private final Handler handler;
        private boolean cancelled;

        DelayedTask(Handler handler) {
            this.handler = handler;
        }

        /**
         * Calling this after the action has run removes nothing, but still marks the task
         * cancelled.
         */
        public void cancel() {
            cancelled = true;
            handler.removeCallbacksAndMessages(this);
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
