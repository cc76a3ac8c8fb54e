package ru.pelraro.arbiter;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the commands that talk IMAP. Takes any number of waiting tasks.
 */
public class ImapExecutor extends PriorityExecutor {

    public ImapExecutor(Context context, int core, int maxPoolSize, long keepAlive, TimeUnit unit,
            BlockingQueue<Runnable> queue, String threadPrefix) {
        super(context, core, maxPoolSize, Integer.MAX_VALUE, keepAlive, unit, queue, threadPrefix);
    }
}
