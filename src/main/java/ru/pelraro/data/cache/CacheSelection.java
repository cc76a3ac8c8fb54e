/*
 * Collects conditions on mail fields, sorted by kind (equal, not equal, in, like), together with a
 * row count. The nested builder fills one selection directly, and MailsCache reads the lists and
 * count to build its query.
 */
package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A selection of stored mails: conditions on their fields and the most mails to give (0 or less:
 * all), newest first.
 */
public class CacheSelection implements ConditionSet<Condition<?, ?>> {

    private final List<Condition<?, ?>> equal = new ArrayList<>();
    private final List<Condition<?, ?>> notEqual = new ArrayList<>();
    private final List<Condition<?, ?>> in = new ArrayList<>();
    private final List<Condition<?, ?>> like = new ArrayList<>();
    /**
     * Left at 0 unless withCount is called, which means no limit.
     */
    private int count;

    @Override
    public List<Condition<?, ?>> getEqualConditions() {
        // The live list is returned, not a copy, so callers can still add to or change it.
        return equal;
    }

    @Override
    public List<Condition<?, ?>> getNotEqualConditions() {
        return notEqual;
    }

    @Override
    public List<Condition<?, ?>> getInConditions() {
        return in;
    }

    @Override
    public List<Condition<?, ?>> getLikeConditions() {
        return like;
    }

    public int getCount() {
        return count;
    }

    public static class Builder {

        /**
         * Each builder owns exactly one selection and writes into its lists directly.
         */
        private final CacheSelection selection = new CacheSelection();

        public Builder equal(MailFields field, Object value) {
            selection.equal.add(new Condition<>(field, value));
            return this;
        }

        public Builder notEqual(MailFields field, Object value) {
            selection.notEqual.add(new Condition<>(field, value));
            return this;
        }

        /**
         * The values become one condition; MailsCache casts them back to a collection and binds
         * each as its own argument.
         */
        public Builder in(MailFields field, Collection<?> values) {
            selection.in.add(new Condition<>(field, values));
            return this;
        }

        /**
         * The field contains the text.
         */
        public Builder like(MailFields field, String text) {
            // MailsCache wraps the text in percent signs, so "inv" becomes "%inv%".
            selection.like.add(new Condition<>(field, text));
            return this;
        }

        public Builder withCount(int count) {
            selection.count = count;
            return this;
        }

        public CacheSelection build() {
            // The same instance is returned each time, so builder calls made after build still
            // change the selection already handed out.
            return selection;
        }
    }
}
