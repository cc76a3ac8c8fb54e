package ru.pelraro.logic.content.impl;

/**
 * Sorts the time a mail was read into the bucket an analytics event reports, in seconds. A view
 * shorter than a second counts as no read: the reading event is not sent for it.
 */
public class ReadTimeCalculator {

    private static final long[] BUCKETS_SECONDS = {1, 3, 5, 10, 20, 30, 60, 120, 300};

    private boolean adSuppressed;

    /**
     * The largest bucket not above the reading time; 0 below a second.
     */
    public long calculate(long readingTimeMillis) {
        long seconds = readingTimeMillis / 1000;
        adSuppressed = seconds < BUCKETS_SECONDS[0];
        long bucket = 0;
        for (long limit : BUCKETS_SECONDS) {
            if (seconds >= limit) {
                bucket = limit;
            }
        }
        return bucket;
    }

    /**
     * Whether the last calculated time was too short to count as a read.
     */
    public boolean isAdSuppressed() {
        return adSuppressed;
    }
}
