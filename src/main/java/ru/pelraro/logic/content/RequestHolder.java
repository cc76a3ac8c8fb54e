/*
 * Runs request actions on a queue that can cancel them all at once. execute wraps an action in a
 * holder, records it and runs it right away on the calling thread. The action may call retry on
 * its holder to run again five seconds later on the main thread. cancelAll marks every recorded
 * holder cancelled, so pending retries do nothing.
 */
package ru.pelraro.logic.content;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One running request of a {@link RequestQueue}: it can be run again later, until the queue cancels it.
 */
public class RequestHolder {

    static final long RETRY_DELAY_MILLIS = 5000;

    private final RequestQueue queue;
    private final RequestAction action;
    private boolean cancelled;

    RequestHolder(RequestQueue queue, RequestAction action) {
        this.queue = queue;
        this.action = action;
    }

    /**
     * Both the first run and each delayed retry pass through here, so a cancelled holder never
     * reaches its action.
     */
    void run() {
        if (!cancelled) {
            action.run(this);
        }
    }

    /**
     * Runs the request again after a delay, unless it is cancelled by then.
     */
    public void retry() {
        if (!cancelled) {
            queue.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Goes through run, so a retry posted before cancelAll is dropped when it
                    // fires.
                    RequestHolder.this.run();
                }
            }, RETRY_DELAY_MILLIS);
        }
    }

    void cancel() {
        cancelled = true;
    }

    public interface RequestAction {
        void run(RequestHolder requestHolder);
    }

    public static class RequestQueue {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<RequestHolder> holders = new ArrayList<>();

        public void execute(RequestAction action) {
            RequestHolder holder = new RequestHolder(this, action);
            holders.add(holder);
            holder.run();
        }

        public void cancelAll() {
            for (RequestHolder holder : holders) {
                holder.cancel();
            }
            // Holders are only removed here; until then each executed holder stays in the list.
            holders.clear();
        }
    }
}
