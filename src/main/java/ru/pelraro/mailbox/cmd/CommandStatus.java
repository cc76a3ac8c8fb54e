package ru.pelraro.mailbox.cmd;

/**
 * The outcome of a command, carrying data of type V. The kind is the class: OK (NOT_MODIFIED is an
 * OK whose data did not change), ERROR (SIMPLE_ERROR an error with a message for the user),
 * NOT_EXECUTED, CANCELLED.
 */
public abstract class CommandStatus<V> {

    private final V data;

    protected CommandStatus(V data) {
        this.data = data;
    }

    public V getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{data=" + data + '}';
    }

    public static class OK<V> extends CommandStatus<V> {
        public OK() {
            this(null);
        }

        public OK(V data) {
            super(data);
        }
    }

    public static class NOT_MODIFIED<V> extends OK<V> {
        public NOT_MODIFIED(V data) {
            super(data);
        }
    }

    public static class ERROR<V> extends CommandStatus<V> {
        public ERROR() {
            this(null);
        }

        public ERROR(V data) {
            super(data);
        }
    }

    public static class SIMPLE_ERROR<V> extends ERROR<V> {
        public SIMPLE_ERROR(V data) {
            super(data);
        }
    }

    public static class NOT_EXECUTED<V> extends CommandStatus<V> {
        public NOT_EXECUTED(V data) {
            super(data);
        }
    }

    public static class CANCELLED<V> extends CommandStatus<V> {
        public CANCELLED() {
            super(null);
        }
    }
}
