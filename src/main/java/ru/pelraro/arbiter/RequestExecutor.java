package ru.pelraro.arbiter;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the requests to the mail servers. Takes any number of waiting tasks.
 */
public class RequestExecutor extends PriorityExecutor {

    public RequestExecutor(Context context, int core, int maxPoolSize, long keepAlive, TimeUnit unit,
            BlockingQueue<Runnable> queue, String threadPrefix) {
        super(context, core, maxPoolSize, Integer.MAX_VALUE, keepAlive, unit, queue, threadPrefix);
    }
}
