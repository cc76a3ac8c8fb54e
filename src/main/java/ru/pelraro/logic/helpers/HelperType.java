package ru.pelraro.logic.helpers;

/**
 * The helpers the app knows, each by the index it is stored under.
 */
public enum HelperType {
    THREAD_HELPER(1),
    RECEIPT_VIEW_HELPER(2);

    private final int index;

    HelperType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
