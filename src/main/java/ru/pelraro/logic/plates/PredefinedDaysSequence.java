/*
 * Answers which day indexes belong to a fixed sequence and where each one falls in it. The days
 * are copied and sorted once at construction, so both lookups work on an ascending list that later
 * changes to the caller's collection cannot touch.
 */
package ru.pelraro.logic.plates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.ShowDaysSequence;

/**
 * A fixed set of days for one account (by index) and folder.
 */
public class PredefinedDaysSequence implements ShowDaysSequence, Serializable {

    private static final long serialVersionUID = 5323425612381236570L;

    private final List<Integer> days;
    private final int accountIndex;
    private final int folderId;

    public PredefinedDaysSequence(Collection<Integer> days, int accountIndex, int folderId) {
        this.days = new ArrayList<>(days);
        Collections.sort(this.days);
        this.accountIndex = accountIndex;
        this.folderId = folderId;
    }

    @Override
    public int getIndexWithinSequence(int itemIndex) {
        // Gives -1 when the day is absent. With duplicates, the first position counts: days {5, 2,
        // 5} sort to [2, 5, 5], so day 5 gives 1.
        return days.indexOf(itemIndex);
    }

    @Override
    public boolean isDayWithinSequence(int itemIndex) {
        return days.contains(itemIndex);
    }

}
