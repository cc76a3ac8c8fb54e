package ru.pelraro.data.cmd.database;

import java.util.Collections;
import java.util.List;

/**
 * The result types of the database commands. A command class reaches them by its own name too
 * (DatabaseCommand.Result, DatabaseCommandBase.Result2), as it implements this interface.
 */
public interface CommandResult {

    /**
     * What a database command gave: its data (an item, a list or another value) or the number of
     * rows it changed, or the error it failed with; and the rows it changed as they were before.
     */
    class Result<T, ID> {

        private final Object data;
        private final int count;
        private final Exception error;
        private final DatabaseResult databaseResult;

        protected Result(Object data, int count, Exception error, DatabaseResult databaseResult) {
            this.data = data;
            this.count = count;
            this.error = error;
            this.databaseResult = databaseResult;
        }

        public Object getData() {
            return data;
        }

        public Object getValue() {
            return data;
        }

        /**
         * The item, or the first of the list; null when there is none.
         */
        @SuppressWarnings("unchecked")
        public T getItem() {
            if (data instanceof List) {
                List<?> list = (List<?>) data;
                return list.isEmpty() ? null : (T) list.get(0);
            }
            return (T) data;
        }

        /**
         * The list, or the item as a list of one; empty when there is none.
         */
        @SuppressWarnings("unchecked")
        public List<T> getList() {
            if (data instanceof List) {
                return (List<T>) data;
            }
            return data == null ? Collections.<T>emptyList() : Collections.singletonList((T) data);
        }

        public List<T> getItems() {
            return getList();
        }

        public int getCount() {
            return count;
        }

        public boolean isEmptyResult() {
            return data == null || (data instanceof List && ((List<?>) data).isEmpty());
        }

        public boolean isFailed() {
            return error != null;
        }

        public boolean hasError() {
            return isFailed();
        }

        public Exception getError() {
            return error;
        }

        public DatabaseResult getDatabaseResult() {
            return databaseResult;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{count=" + count + ", data=" + data + ", error=" + error + "}";
        }
    }

    class Result2<T, ID> extends Result<T, ID> {

        /**
         * The number of rows changed.
         */
        public Result2(int count) {
            this(count, (DatabaseResult) null);
        }

        public Result2(int count, DatabaseResult databaseResult) {
            super(null, count, null, databaseResult);
        }

        /**
         * A list of items; the count is its size.
         */
        public Result2(List<T> items) {
            super(items, items.size(), null, null);
        }

        /**
         * An item or another value; the count is 1, or 0 for null.
         */
        public Result2(Object data) {
            this(data, null);
        }

        public Result2(Object data, DatabaseResult databaseResult) {
            super(data, data == null ? 0 : 1, null, databaseResult);
        }

        public Result2(Exception error) {
            super(null, 0, error, null);
        }
    }
}
