package ru.pelraro.util.push;

import android.content.Context;

import java.util.Collections;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Reports to analytics whether the push service can be used on this device.
 */
public class GcmAvailableStatusListener implements PushMessagesTransport.Listener {

    private final Context context;

    public GcmAvailableStatusListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAvailabilityChanged(boolean available) {
        AnalyticsTracker.from(context).trackEvent("Push_Available_Event",
                Collections.singletonMap("available", String.valueOf(available)));
    }
}
