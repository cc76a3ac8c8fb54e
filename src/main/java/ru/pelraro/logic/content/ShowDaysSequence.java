package ru.pelraro.logic.content;

/**
 * The days (item indices) on which something is shown, e.g. a plate in a folder's list.
 */
public interface ShowDaysSequence {

    /**
     * The position of the item among the sequence's days, or -1 when it is not one of them.
     */
    int getIndexWithinSequence(int itemIndex);

    boolean isDayWithinSequence(int itemIndex);
}
