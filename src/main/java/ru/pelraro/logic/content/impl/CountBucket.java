package ru.pelraro.logic.content.impl;

/**
 * Puts a count of mails into a range for analytics ("1", "2-5", "6-10", "11-50", "51+"); a count
 * of none gives no range, and the event is skipped.
 */
public class CountBucket {

    private boolean skipEvent;

    public String getBucket(Integer count) {
        int value = count == null ? 0 : count;
        skipEvent = value <= 0;
        if (value <= 0) {
            return "0";
        }
        if (value == 1) {
            return "1";
        }
        if (value <= 5) {
            return "2-5";
        }
        if (value <= 10) {
            return "6-10";
        }
        if (value <= 50) {
            return "11-50";
        }
        return "51+";
    }

    /**
     * Whether the last count was none.
     */
    public boolean shouldSkipEvent() {
        return skipEvent;
    }
}
