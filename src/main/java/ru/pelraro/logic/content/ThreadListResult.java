/*
 * Holds the result of loading a thread list: the meta threads, a list of integer ids and a total
 * count. The lists are stored as passed, so later changes made by the caller show through the
 * getters.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MetaThread;

public class ThreadListResult {

    private final List<MetaThread> threads;
    private final List<Integer> ids;
    private final int total;

    public ThreadListResult(@NonNull List<MetaThread> threads,
                            @NonNull List<Integer> ids,
                            int total) {
        this.threads = threads;
        this.ids = ids;
        this.total = total;
    }

    @NonNull
    public List<MetaThread> getThreads() {
        return threads;
    }

    @NonNull
    public List<Integer> getIds() {
        return ids;
    }

    public int getTotal() {
        return total;
    }
}
