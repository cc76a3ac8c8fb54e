package com.firebase.jobdispatcher;

/**
 * Stands in for Firebase JobDispatcher's RetryStrategy (release-build name {@code p}): a backoff
 * policy with its initial and maximum delays in seconds, as the library's defaults give them.
 */
public final class p {

    /** DEFAULT_EXPONENTIAL: 30 s, doubling, at most an hour. */
    public static final p a = new p(30, 3600);

    /** DEFAULT_LINEAR: 30 s more each time, at most an hour. */
    public static final p b = new p(30, 3600);

    private final int initialBackoff;
    private final int maximumBackoff;

    private p(int initialBackoff, int maximumBackoff) {
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    /** The initial backoff in seconds (getInitialBackoff). */
    public int b() {
        return initialBackoff;
    }

    /** The maximum backoff in seconds (getMaximumBackoff). */
    public int c() {
        return maximumBackoff;
    }
}
