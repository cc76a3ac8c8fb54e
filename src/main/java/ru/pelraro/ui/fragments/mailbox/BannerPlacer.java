package ru.pelraro.ui.fragments.mailbox;

import android.os.SystemClock;

import ru.pelraro.logic.content.BaseAccessEvent;

/**
 * Times the reading of a mail in the mail view: it runs from the last layout of the mail's body
 * until it is cancelled. A load put off while the timer is cancelled waits here as the pending
 * event until the view resumes.
 */
public class BannerPlacer {

    private long startTime;
    private boolean running;
    private BaseAccessEvent pendingEvent;

    /**
     * Starts the timer again from now.
     */
    public void reset() {
        startTime = SystemClock.elapsedRealtime();
        running = true;
    }

    public void cancel() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Milliseconds since the timer last started.
     */
    public long getElapsed() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public boolean hasPendingEvent() {
        return pendingEvent != null;
    }

    /**
     * The pending event, which is no longer pending then.
     */
    public BaseAccessEvent takeEvent() {
        BaseAccessEvent event = pendingEvent;
        pendingEvent = null;
        return event;
    }
}
