/*
 * Factory helpers for ShowDaysSequence. createSequence wraps the given days, account index and
 * folder id in a PredefinedDaysSequence. EmptySequence is a serializable sequence that contains no
 * day.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;
import java.util.Collection;

import ru.pelraro.logic.plates.PredefinedDaysSequence;

/**
 * Helper methods to create {@link ShowDaysSequence} instances.
 */
public final class ShowDaysSequences {
    private static final ShowDaysSequence EMPTY = new EmptySequence();

    public static ShowDaysSequence createSequence(Collection<Integer> days, int accountIndex, int folderId) {
        return new PredefinedDaysSequence(days, accountIndex, folderId);
    }

    private static class EmptySequence implements Serializable, ShowDaysSequence {
        @Override
        public int getIndexWithinSequence(int itemIndex) {
            // Returns -1 because no item index falls inside an empty sequence.
            return -1;
        }

        @Override
        public boolean isDayWithinSequence(int itemIndex) {
            return false;
        }

        public boolean isEmpty() {
            return true;
        }
    }
}
