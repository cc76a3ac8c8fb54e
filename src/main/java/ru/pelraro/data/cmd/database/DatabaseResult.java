package ru.pelraro.data.cmd.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The rows a database command changed, as they were before the change, so that the change can be
 * undone. Entries are added while the command runs and count as committed once the command
 * succeeded.
 */
public class DatabaseResult {

    private final List<ResultEntry> committed = new ArrayList<>();
    private final List<ResultEntry> pending = new ArrayList<>();

    public synchronized void add(ResultEntry entry) {
        pending.add(entry);
    }

    public synchronized void commit() {
        committed.addAll(pending);
        pending.clear();
    }

    public synchronized boolean isEmpty() {
        return committed.isEmpty() && pending.isEmpty();
    }

    /**
     * @param committedOnly true for the committed entries only, false for all of them
     */
    public EntryIterator iterator(boolean committedOnly) {
        return new EntryIterator(snapshot(committedOnly));
    }

    /**
     * Like {@link #iterator(boolean)}, over the entries that are table rows.
     */
    public RowsIterator getRowsIterator(boolean committedOnly) {
        List<ResultEntry> rows = new ArrayList<>();
        for (ResultEntry entry : snapshot(committedOnly)) {
            if (entry instanceof DatabaseRow) {
                rows.add(entry);
            }
        }
        return new RowsIterator(rows);
    }

    private synchronized List<ResultEntry> snapshot(boolean committedOnly) {
        List<ResultEntry> entries = new ArrayList<>(committed);
        if (!committedOnly) {
            entries.addAll(pending);
        }
        return entries;
    }

    /**
     * Iterates over a copy of the entries taken when it was made. close ends the iteration.
     */
    public static class EntryIterator implements Iterator<ResultEntry> {

        private List<ResultEntry> entries;
        private int next;

        EntryIterator(List<ResultEntry> entries) {
            this.entries = entries;
        }

        @Override
        public boolean hasNext() {
            return entries != null && next < entries.size();
        }

        @Override
        public ResultEntry next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return entries.get(next++);
        }

        public void close() {
            entries = null;
        }
    }

    public static class RowsIterator extends EntryIterator {

        RowsIterator(List<ResultEntry> rows) {
            super(rows);
        }
    }
}
