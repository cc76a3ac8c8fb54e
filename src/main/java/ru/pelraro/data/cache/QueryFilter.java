/*
 * Describes, in immutable form, which cache rows to read: a list of column conditions, each of
 * them equal or not equal, plus a row limit. The builder gathers conditions and the limit, and
 * build hands a copied list to the constructor, which wraps it read-only.
 */
package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which stored rows a cache read gives: all of its conditions hold, and at most the limit of rows
 * (0: no limit).
 */
public class QueryFilter {

    /**
     * Uses the nested Condition type, not the generic one in this package.
     */
    private final List<Condition> conditions;
    private final int limit;

    private QueryFilter(List<Condition> conditions, int limit) {
        // Wrapped read-only, so the conditions of a built filter cannot be changed through the
        // getter.
        this.conditions = Collections.unmodifiableList(conditions);
        // Stays 0 unless the builder's limit is called.
        this.limit = limit;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * The column holds the value (or, if not equal, any other value).
     */
    public static class Condition {
        private final CacheColumns column;
        private final Object value;
        private final boolean equal;

        /**
         * Package-private, so only code in this package, such as the builder, creates conditions.
         */
        Condition(CacheColumns column, Object value, boolean equal) {
            this.column = column;
            this.value = value;
            this.equal = equal;
        }

        public CacheColumns getColumn() {
            return column;
        }

        public Object getValue() {
            return value;
        }

        /**
         * False means the row must hold some value other than this one.
         */
        public boolean isEqual() {
            return equal;
        }
    }

    public static class Builder {
        private final List<Condition> conditions = new ArrayList<>();
        private int limit;

        public Builder() {
        }

        /**
         * A shortcut for a filter that starts with one equality, such as the rows of one account.
         */
        public Builder(CacheColumns column, Object value) {
            equal(column, value);
        }

        public Builder equal(CacheColumns column, Object value) {
            conditions.add(new Condition(column, value, true));
            return this;
        }

        public Builder notEqual(CacheColumns column, Object value) {
            conditions.add(new Condition(column, value, false));
            return this;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public QueryFilter build() {
            // The copy keeps conditions added to the builder later out of filters already built,
            // so one builder can produce several filters in turn.
            return new QueryFilter(new ArrayList<>(conditions), limit);
        }
    }
}
