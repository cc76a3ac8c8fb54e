package ru.pelraro.utils;

/**
 * Time helpers.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The current time; a class of its own so that code reading the time can be given another.
     */
    public static class Clock {

        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }
}
