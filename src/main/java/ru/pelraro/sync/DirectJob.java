package ru.pelraro.sync;

import android.os.Bundle;

import com.firebase.jobdispatcher.m;
import com.firebase.jobdispatcher.p;

/**
 * A job that {@link DirectIntentReceiver} builds from the intent that starts it: its tag, the job
 * service that runs it, how it is retried, whether it recurs and its extras.
 */
class DirectJob implements m {

    private final String tag;
    private final String service;
    private p retryStrategy = p.a;
    private boolean recurring;
    private Bundle extras = new Bundle();

    DirectJob(String tag, String service) {
        this.tag = tag;
        this.service = service;
    }

    void setRetryStrategy(p retryStrategy) {
        this.retryStrategy = retryStrategy;
    }

    void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public Bundle b() {
        return extras;
    }

    @Override
    public p c() {
        return retryStrategy;
    }

    @Override
    public boolean h() {
        return recurring;
    }

    @Override
    public String i() {
        return service;
    }

    @Override
    public String toString() {
        return tag + " on " + service;
    }
}
