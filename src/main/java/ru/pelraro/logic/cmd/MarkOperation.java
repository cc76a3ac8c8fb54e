package ru.pelraro.logic.cmd;

/**
 * A mark the user puts on mail items: read/unread and flagged/unflagged. Each names the column it
 * writes, the value it writes there and the bit of the "changes" column that queues it for the
 * server.
 */
public enum MarkOperation {

    UNREAD_SET(true, false, "unread"),
    UNREAD_UNSET(false, false, "read"),
    FLAG_SET(true, true, "flag"),
    FLAG_UNSET(false, true, "unflag");

    private static final int UNREAD_BIT = 0;
    private static final int FLAG_BIT = 1;

    private final boolean result;
    private final boolean flag;
    private final String nameForLogger;

    MarkOperation(boolean result, boolean flag, String nameForLogger) {
        this.result = result;
        this.flag = flag;
        this.nameForLogger = nameForLogger;
    }

    /**
     * The column of the item that holds the marked state.
     */
    public String getMarkableFieldName(Flaggable item) {
        return flag ? item.getFlagMarkableFieldName() : "unread";
    }

    /**
     * The value the marked column holds once the operation is done.
     */
    public boolean getOperationResult() {
        return result;
    }

    public int getBitIndex() {
        return flag ? FLAG_BIT : UNREAD_BIT;
    }

    public String getNameForLogger() {
        return nameForLogger;
    }
}
