package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

/**
 * Base of the commands that check the server for a container's new mails. Their OK status carries
 * a {@link ResultCheckNewHolder}.
 */
public abstract class CheckNewBase<P, T, R> extends ResultCommand<P, T, R> {

    private final Context context;

    protected CheckNewBase(Context context, P params) {
        super(params);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The items a check brought, and the id of the folder it checked.
     */
    public static class ResultCheckNewHolder<T, ID> {
        private final List<T> items;
        private final long id;

        public ResultCheckNewHolder(List<T> items, long id) {
            this.items = items;
            this.id = id;
        }

        public List<T> getItems() {
            return items;
        }

        public long getId() {
            return id;
        }
    }
}
