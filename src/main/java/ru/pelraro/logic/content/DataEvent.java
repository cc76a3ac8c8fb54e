package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * A loaded list of mail items, with the meta threads that go with them when the list was read
 * through the thread repository.
 */
public class DataEvent<T> {

    private final List<T> items;
    @Nullable
    private final ThreadListResult threadResult;

    public DataEvent(List<T> items) {
        this(items, null);
    }

    public DataEvent(List<T> items, @Nullable ThreadListResult threadResult) {
        this.items = items;
        this.threadResult = threadResult;
    }

    public List<T> getItems() {
        return items;
    }

    @Nullable
    public ThreadListResult getThreadResult() {
        return threadResult;
    }
}
