package ru.pelraro.logic.content;

/**
 * Selects mail items by flag bits: the mask holds the flags looked at, the values whether each
 * must be set.
 */
public class ThreadSelector {

    private final int mask;
    private final int values;

    private ThreadSelector(int mask, int values) {
        this.mask = mask;
        this.values = values;
    }

    public int getMask() {
        return mask;
    }

    public int getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ThreadSelector that = (ThreadSelector) o;
        return mask == that.mask && values == that.values;
    }

    @Override
    public int hashCode() {
        return 31 * mask + values;
    }

    public static class Builder {

        private int mask;
        private int values;

        public Builder() {
            this(0);
        }

        /**
         * @param mask the flags already selected as set
         */
        public Builder(int mask) {
            this.mask = mask;
            this.values = mask;
        }

        /**
         * @param flag the index of the flag bit
         */
        public Builder setFlag(int flag, boolean value) {
            int bit = 1 << flag;
            mask |= bit;
            values = value ? values | bit : values & ~bit;
            return this;
        }

        public Builder setFlags(int[] flags, boolean value) {
            for (int flag : flags) {
                setFlag(flag, value);
            }
            return this;
        }

        public Builder withFlag(int flag, boolean value) {
            return setFlag(flag, value);
        }

        public ThreadSelector build() {
            return new ThreadSelector(mask, values);
        }
    }
}
