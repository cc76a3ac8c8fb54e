package com.my.tracker;

import android.util.Log;

/**
 * Stands in for the MyTracker analytics SDK, which this build does not have: events are written
 * to the device log and counted, and sent nowhere.
 */
public final class MyTracker {

    private static int registrationEvents;

    private MyTracker() {
    }

    public static synchronized void trackRegistrationEvent() {
        registrationEvents++;
        Log.i("MyTracker", "Registration event " + registrationEvents);
    }
}
